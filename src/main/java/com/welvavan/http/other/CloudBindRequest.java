package com.welvavan.http.other;

import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;
import com.welvavan.service.CloudManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the push client's cloud id to this device. When the server bound it, CloudManager records
 * the bound device; when the request ends otherwise, the bind is no longer pending, so a later
 * broadcast may try again.
 */
public class CloudBindRequest extends HttpRequestConfig {

    private String cloudId;
    private int pushWay;
    private String deviceId;
    private int appType;

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/cloud/bind%s", HTTP_HOST, ALT_URL_SUFFIX);
    }

    @Override
    public void buildParameters(List<Parameter> nvps) {
        nvps.add(new Parameter("cloud_id", cloudId));
        nvps.add(new Parameter("push_way", String.valueOf(pushWay)));
        nvps.add(new Parameter("device_id", deviceId));
        nvps.add(new Parameter("app_type", String.valueOf(appType)));
    }

    @Override
    public void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException {
        if (response.getStatus() == 1) {
            CloudManager.getInstance().setDeviceBound(cloudId);
        } else {
            CloudManager.getInstance().setBindPending(false);
        }
    }

    @Override
    protected void handleFailure(HttpResponse response) {
        CloudManager.getInstance().setBindPending(false);
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setPushWay(int pushWay) {
        this.pushWay = pushWay;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}

package com.welvavan.http.other;

import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds this device to the logged-in user, so pushes for the user reach it.
 */
public class DeviceBindRequest extends HttpRequestConfig {

    private String deviceId;
    private int appType;

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/device/bind%s", HTTP_HOST, ALT_URL_SUFFIX);
    }

    @Override
    public void buildParameters(List<Parameter> nvps) {
        nvps.add(new Parameter("device_id", deviceId));
        nvps.add(new Parameter("app_type", String.valueOf(appType)));
    }

    @Override
    public void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}

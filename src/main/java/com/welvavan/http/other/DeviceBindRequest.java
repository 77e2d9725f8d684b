package com.welvavan.http.other;

import com.welvavan.data.AccountManager;
import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;
import com.welvavan.service.CloudManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds this device to the logged-in user (the one logged in when the request is made), so pushes
 * for the user reach it; CloudManager records the bound user.
 */
public class DeviceBindRequest extends HttpRequestConfig {

    private String deviceId;
    private int appType;
    private final long userId = AccountManager.getInstance().getUserid();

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
        if (response.getStatus() == 1) {
            CloudManager.getInstance().setUserBound(userId);
        }
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}

package com.welvavan.http.bbs.topic;

import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the user must type a captcha before posting. On status 1 the response data is the
 * captcha picture's address, empty when none is asked for.
 */
public class CaptchaRequest extends HttpRequestConfig {

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/patcha/get%s", HTTP_HOST, URL_SUFFIX);
    }

    @Override
    public void buildParameters(List<Parameter> nvps) {
    }

    @Override
    public void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException {
        if (response.getStatus() == 1) {
            response.setData(jObj.optString("url"));
        }
    }
}

/*
 * Requests the version/update path on HTTP_HOST with URL_SUFFIX and sends no parameters of its
 * own.
 */
package com.welvavan.http.other;

import com.welvavan.data.VersionData;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the newest app version. On status 1 the response data is the reply as VersionData.
 */
public class UpdateRequest extends HttpRequestConfig {

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/version/update%s", HTTP_HOST, URL_SUFFIX);
    }

    @Override
    public void buildParameters(List<Parameter> nvps) {
    }

    @Override
    public void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException {
        if (response.getStatus() == 1) {
            // The whole reply object is mapped onto VersionData. With any other status the
            // response data stays unset.
            response.setData(JsonParser.fromJson(jObj.toString(), VersionData.class));
        }
    }
}

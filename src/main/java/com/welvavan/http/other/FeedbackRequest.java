/*
 * Posts one feedback entry to the feedback/create path on HTTP_HOST with URL_SUFFIX, unlike the
 * ALT_URL_SUFFIX of the login, bind and upload requests. Callers fill the seven fields with the
 * setters and then call submit, which only runs the inherited execute. The reply is never read, so
 * the response carries no data whatever its status.
 */
package com.welvavan.http.other;

import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one feedback entry: its kind, the text and the app and device it comes from.
 */
public class FeedbackRequest extends HttpRequestConfig {

    private int type;
    private int feedBackType;
    private String contact;
    private String appVersion;
    private String osVersion;
    private String deviceModel;
    private String text;

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/feedback/create%s", HTTP_HOST, URL_SUFFIX);
    }

    @Override
    public void buildParameters(List<Parameter> nvps) {
        // type and feedBackType are separate values, sent under "type" and "feedback_type" as
        // decimal text. An unset one goes out as "0".
        nvps.add(new Parameter("type", String.valueOf(type)));
        nvps.add(new Parameter("feedback_type", String.valueOf(feedBackType)));
        // The string fields are passed to Parameter as they stand, so an unset one is handed over
        // as null.
        nvps.add(new Parameter("contact", contact));
        nvps.add(new Parameter("app_version", appVersion));
        nvps.add(new Parameter("os_version", osVersion));
        nvps.add(new Parameter("device_model", deviceModel));
        nvps.add(new Parameter("text", text));
    }

    /**
     * Nothing is parsed from the reply; callers can only go by the response status.
     */
    @Override
    public void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException {
    }

    /**
     * Sends the feedback.
     */
    public void submit() {
        execute();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFeedBackType(int feedBackType) {
        this.feedBackType = feedBackType;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Sends loginType, uid and sessionId as form parameters to the mi/login path on HTTP_HOST with
 * ALT_URL_SUFFIX. Callers fill the three fields through the setters before sendRequest, which only
 * calls the inherited execute. An unset number goes out as "0". Any status other than 1 leaves the
 * current login in AccountManager untouched and sets no response data.
 */
package com.welvavan.http.loginAndRegister;

import com.welvavan.data.AccountManager;
import com.welvavan.data.SessionInfo;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a Xiaomi account. On status 1 the reply is the new session, which is stored as
 * the current login and set as the response data.
 */
public class LoginMiRequest extends HttpRequestConfig {

    private int loginType;
    private long uid;
    private String sessionId;

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/mi/login%s", HTTP_HOST, ALT_URL_SUFFIX);
    }

    @Override
    public void buildParameters(List<Parameter> nvps) {
        // Numbers are sent as decimal text, so a uid of 12345 becomes the parameter "12345".
        nvps.add(new Parameter("login_type", String.valueOf(loginType)));
        nvps.add(new Parameter("uid", String.valueOf(uid)));
        nvps.add(new Parameter("session_id", sessionId));
    }

    @Override
    public void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException {
        if (response.getStatus() == 1) {
            // The whole reply object, not a nested field, is mapped onto SessionInfo.
            SessionInfo session = JsonParser.fromJson(jObj.toString(), SessionInfo.class);
            // The session is stored as the current login before it is set as the response data.
            AccountManager.getInstance().login(session);
            response.setData(session);
        }
    }

    /**
     * Sends the login.
     */
    public void sendRequest() {
        execute();
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

package com.welvavan.http.game;

import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Posts a comment on a game (comment type 1), or a reply to one of its comments, with the captcha
 * when one was asked for. The reply's data is the server's tip, if any.
 */
public class CommentRequest extends HttpRequestConfig {

    private int commentType;
    private long appId;
    private String detail;
    private String captcha;
    private long replyId;
    private final List<Parameter> params = new ArrayList<>();

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    /**
     * Takes the values set so far as the parameters to send.
     */
    public void buildParams() {
        params.clear();
        params.add(new Parameter("comment_type", String.valueOf(commentType)));
        params.add(new Parameter("app_id", String.valueOf(appId)));
        params.add(new Parameter("detail", detail));
        params.add(new Parameter("patcha", captcha));
        params.add(new Parameter("comment_id", String.valueOf(replyId)));
    }

    /**
     * Sends the comment; the callback hears the outcome, with request type 1.
     */
    public void execute(HttpCallback callback) {
        setCallback(callback);
        setRequestType(1);
        execute();
    }

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/game/comment/create%s", HTTP_HOST, URL_SUFFIX);
    }

    @Override
    public void buildParameters(List<Parameter> nvps) {
        nvps.addAll(params);
    }

    @Override
    public void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException {
        response.setData(jObj.optString("tip"));
    }
}

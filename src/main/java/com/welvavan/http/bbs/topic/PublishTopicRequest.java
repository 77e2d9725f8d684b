/*
 * Sends a topic edit as a POST of seven parameters. Two of them are comma-joined id lists that
 * callers fill through the live lists returned by getImages and getRemindUsers. The reply's msg
 * becomes the response data.
 */
package com.welvavan.http.bbs.topic;

import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the edit of a topic: its title, body, tag, picture file ids, the users newly reminded and
 * the linked topics. The reply's message is the response's data.
 */
public class PublishTopicRequest extends HttpRequestConfig {
    private long postId;
    private long tagId;
    private String title;
    private String detail;
    private String recommendTopics;
    /**
     * The getters hand out these lists themselves, so adding to them is how ids get into the
     * request; they are never cleared here.
     */
    private final List<String> images = new ArrayList<>();
    private final List<String> remindUsers = new ArrayList<>();

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/post/update%s", HTTP_HOST, URL_SUFFIX);
    }

    @Override
    public void buildParameters(List<Parameter> nvps) {
        // Unset ids go as "0", since the fields start at 0.
        nvps.add(new Parameter("post_id", String.valueOf(postId)));
        nvps.add(new Parameter("tag_id", String.valueOf(tagId)));
        nvps.add(new Parameter("title", title));
        nvps.add(new Parameter("detail", detail));
        nvps.add(new Parameter("images", join(images)));
        nvps.add(new Parameter("user_ids", join(remindUsers)));
        nvps.add(new Parameter("recommendTopics", recommendTopics));
    }

    /** The values, each followed by a comma, e.g. "7,9,". */
    private static String join(List<String> values) {
        // An empty list gives "", and ["7", "9"] gives "7,9,", with the trailing comma kept.
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value).append(',');
        }
        return sb.toString();
    }

    @Override
    public void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException {
        // Falls back to "" when the reply has no msg, unlike HttpResponse.getMsg, which is null
        // then.
        response.setData(jObj.optString("msg", ""));
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getRemindUsers() {
        return remindUsers;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRecommendTopics(String recommendTopics) {
        this.recommendTopics = recommendTopics;
    }
}

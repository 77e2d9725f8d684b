package com.welvavan.http.game;

import com.welvavan.data.TableList;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.topic.ResourceTopicDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Pages through the game topics (专题). start is replaced from each reply, so executing again
 * asks for the next page. The reply's data is a TableList of ResourceTopicDetail.
 */
public class TopicListRequest extends HttpRequestConfig {

    private String start;
    private int count;

    public void setStart(String start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.US, "%s?start=%s&count=%d", ServerUrls.GameTopicListUrl, start, count);
    }

    @Override
    public void buildParameters(List<Parameter> nvps) {
    }

    @Override
    public void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException {
        TableList tableList = new TableList(jObj);
        JSONArray topics = jObj.getJSONArray("topiclist");
        for (int i = 0; i < topics.length(); i++) {
            tableList.add(JsonParser.fromJson(topics.getJSONObject(i).toString(), ResourceTopicDetail.class));
        }
        // Only a reply with its list moves the cursor; a failed one leaves it for a retry.
        start = tableList.start;
        response.setData(tableList);
    }
}

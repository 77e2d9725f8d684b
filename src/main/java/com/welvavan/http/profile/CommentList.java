/*
 * Fetches a page of a user's comments and turns the reply into a TableList of CommentItem objects,
 * which becomes the response data. userId, start and count travel only in the URL. handleResponse
 * then replaces start with the server's cursor, so reusing the same object requests the next page.
 */
package com.welvavan.http.profile;

import com.welvavan.data.TableList;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList extends HttpRequestConfig {
	
	private long userId;
	private String start;
	private int count;

	@Override
	public String getUrl() {
		// Locale.US keeps the %d digits ASCII whatever the device locale; an unset start is
		// formatted as the text null.
		return String.format(Locale.US,
				"%s/comment/create/list%s?user_id=%d&start=%s&count=%d",
				HTTP_HOST, URL_SUFFIX, userId, start, count);
	}

	@Override
	public void handleResponse(HttpResponse response, JSONObject jObj)
			throws JSONException {
	     // When the reply has no start, the cursor resets to "0" for the next request.
	     start = jObj.optString("start", "0");
	     TableList tableList = new TableList(jObj);
	     // getJSONArray throws JSONException when comments is absent. Each entry must be a JSON
	     // object; it is re-serialized so JsonParser can map it to CommentItem.
	     JSONArray jsonArray = jObj.getJSONArray("comments");
	     JSONObject obj;
	     CommentItem object;
	     for (int i=0; i < jsonArray.length(); ++i) {
	    	 obj = (JSONObject) jsonArray.opt(i);
	    	 object = JsonParser.fromJson(obj.toString(), CommentItem.class);
	    	 tableList.add(object);
	     }
	     response.setData(tableList);
	}

	@Override
	public void buildParameters(List<Parameter> nvps) {
	}

	public String getStart() {
		return start;
	}


	public void setStart(String start) {
		this.start = start;
	}


	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
	
}

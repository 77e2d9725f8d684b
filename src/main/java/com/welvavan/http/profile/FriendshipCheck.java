/*
 * Checks the friendship state for userId and keeps the result in fields of this object rather than
 * in the response data, so isFriend and getFriendship are meaningful only after handleResponse has
 * run.
 */
package com.welvavan.http.profile;

import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipCheck extends HttpRequestConfig {

	private long userId;
	private boolean friend;
	private int friendship;

	@Override
	public String getUrl() {
		return String.format(Locale.US,
				"%s/friendship/check%s?user_id=%d", HTTP_HOST, ALT_URL_SUFFIX, userId);
	}
	
	@Override
	public void buildParameters(List<Parameter> nvps) {
	}


	@Override
	public void handleResponse(HttpResponse response, JSONObject jObj)
			throws JSONException {
		// optInt gives 0 when the key is absent; only codes 1 and 2 set friend to true, and any
		// other value leaves it false.
		friendship = jObj.optInt("friendship");
		if (1 == friendship || 2 == friendship) {
			friend = true;
		} else {
			friend = false;
		}
	}
	

	public long getUserId() {
		return userId;
	}


	public void setUserId(long userId) {
		this.userId = userId;
	}


	public boolean isFriend() {
		return friend;
	}


	public int getFriendship() {
		return friendship;
	}


}

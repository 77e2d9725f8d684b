/*
 * Follows or unfollows userId depending on the follow flag, then announces the change through
 * EventNotifyCenter without reading the reply body.
 */
package com.welvavan.http.profile;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;
import com.welvavan.module.ModuleEvents;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipFollow extends HttpRequestConfig {

	private long userId;
	private boolean follow;
	
	@Override
	public String getUrl() {
		String szUrl = String.format(Locale.US,
				"%s/friendship/follow%s?user_id=%d", HTTP_HOST, URL_SUFFIX, userId);
		// follow defaults to false, so an instance whose setFollow was never called takes the
		// unfollow path.
		if (!follow) {
			szUrl = String.format(Locale.US,
					"%s/friendship/unfollow%s?user_id=%d", HTTP_HOST, URL_SUFFIX, userId);
		}
		return szUrl;
	}
	
	@Override
	public void buildParameters(List<Parameter> nvps) {
	}

	@Override
	public void handleResponse(HttpResponse response, JSONObject jObj)
			throws JSONException {
		// Posts event 544 under ModuleEvents on every handled response, for follow and unfollow
		// alike.
		EventNotifyCenter.notifyEvent(ModuleEvents.class, 544);
	}


	public long getUserId() {
		return userId;
	}


	public void setUserId(long userId) {
		this.userId = userId;
	}


	public boolean isFollow() {
		return follow;
	}


	public void setFollow(boolean follow) {
		this.follow = follow;
	}


}

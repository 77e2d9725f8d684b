package com.welvavan.module.profile;

import com.welvavan.data.AccountManager;
import com.welvavan.data.other.UserStatus;
import com.welvavan.data.profile.edit.ChinaAddress;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * User profile requests. The last profile received for each user is kept in memory.
 */
public class ProfileManager {
    private static final String TAG = "ProfileManager";

    /**
     * The asset that holds the provinces and their cities.
     */
    private static final String CHINA_ADDRESS_ASSET = "china_address.json";

    private static ProfileManager instance;

    private final Map<Long, ProfileInfo> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance() {
        if (instance == null)
            instance = new ProfileManager();
        return instance;
    }

    /**
     * The last profile received for userId, or null when none has arrived yet.
     */
    public synchronized ProfileInfo getCachedProfile(long userId) {
        return profiles.get(userId);
    }

    /**
     * Event 563 carries (tag, success, profile, userId); tag is echoed so each screen handles its
     * own request. Only a successful profile is kept.
     */
    public void requestProfile(final String tag, final long userId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UserInfoUrl)
                .addQueryParam("user_id", String.valueOf(userId))
                .build();
        HttpDataSource<ProfileInfo> dataSource = HttpDataSourceFactory.createDataSource(request, ProfileInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ProfileInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ProfileInfo> dataSource) {
                ProfileInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                if (result) {
                    synchronized (ProfileManager.this) {
                        profiles.put(userId, resp);
                    }
                }
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 563, tag, result, resp, userId);
            }

            @Override
            protected void onFailure(DataSourceResult<ProfileInfo> dataSource) {
                Logger.e(TAG, "requestProfile fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 563, tag, false, null, userId);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads the signed-in user's profile again. Does nothing when nobody is signed in.
     */
    public void refreshProfile() {
        if (AccountManager.getInstance().isLogin()) {
            requestProfile(TAG, AccountManager.getInstance().getUserid());
        }
    }

    /**
     * Sends the user's position. Event 1290 carries (success, reply).
     */
    public void updateLocation(double longitude, double latitude) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UserPositionUrl)
                .addParameterValue("longitude", String.valueOf(longitude))
                .addParameterValue("latitude", String.valueOf(latitude))
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1290, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "updateLocation fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1290, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Whether the user is locked, muted or appealing. Event 1798 carries (userId, success, status).
     */
    public void requestUserStatus(final long userId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UserStatusUrl)
                .addQueryParam("user_id", String.valueOf(userId))
                .build();
        HttpDataSource<UserStatus> dataSource = HttpDataSourceFactory.createDataSource(request, UserStatus.class);
        dataSource.subscribe(new DataSourceSubscriber<UserStatus>() {
            @Override
            protected void onSuccess(DataSourceResult<UserStatus> dataSource) {
                UserStatus resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1798, userId, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<UserStatus> dataSource) {
                Logger.e(TAG, "requestUserStatus fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1798, userId, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Asks QQ for the user info of the QQ user openId signed in with qqToken. Event 599 carries
     * (success, the info as QQ's JSON text, tag, openId, qqToken); tag is echoed so each screen
     * handles its own request. The request goes to QQ, so it carries no session key.
     */
    public void requestQqInfo(final String openId, final String qqToken, final String tag) {
        HttpRequest request = HttpRequest.Builder.newBuilder().setPath(ServerUrls.QqUserInfoUrl)
                .addQueryParam("access_token", qqToken)
                .addQueryParam("openid", openId)
                .build();
        HttpDataSourceFactory.createStringDataSource(request).subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                String info = dataSource.getResult();
                // QQ answers ret 0 for a user it knows.
                boolean result;
                try {
                    result = info != null && new JSONObject(info).optInt("ret", -1) == 0;
                } catch (JSONException e) {
                    result = false;
                }
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 599, result, info, tag, openId, qqToken);
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                Logger.e(TAG, "requestQqInfo fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 599, false, null, tag, openId, qqToken);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads the provinces with their cities, kept in the app's assets as china_address.json.
     * Event 572 carries (success, address).
     */
    public void requestProvinceCityInfo() {
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ChinaAddress address = null;
                try (InputStream in = ApplicationHolder.getInstance().getAppContext().getAssets().open(CHINA_ADDRESS_ASSET)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    address = JsonParser.fromJson(out.toString("UTF-8"), ChinaAddress.class);
                } catch (Exception e) {
                    Logger.e(TAG, "requestProvinceCityInfo fail, " + e);
                }
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 572, address != null, address);
            }
        });
    }

    /**
     * Users whose nick holds keyword, count from start. Event 672 carries (success, reply, start).
     */
    public void searchUsers(final int start, int count, String keyword) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UserSearchUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .addQueryParam("keyword", keyword)
                .build();
        HttpDataSource<UserSearchInfo> dataSource = HttpDataSourceFactory.createDataSource(request, UserSearchInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<UserSearchInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<UserSearchInfo> dataSource) {
                UserSearchInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 672, result, resp, start);
            }

            @Override
            protected void onFailure(DataSourceResult<UserSearchInfo> dataSource) {
                Logger.e(TAG, "searchUsers fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 672, false, null, start);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Follows (event 635) or unfollows (event 671) the user; both carry (userId, success, reply).
     */
    public void requestFollow(final long userId, boolean follow) {
        final int event = follow ? 635 : 671;
        HttpRequest request = HttpRequestFactory.getInstance()
                .setPath(follow ? ServerUrls.FriendshipFollowUrl : ServerUrls.FriendshipUnfollowUrl)
                .addQueryParam("user_id", String.valueOf(userId))
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, event, userId, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestFollow fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, event, userId, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }
}

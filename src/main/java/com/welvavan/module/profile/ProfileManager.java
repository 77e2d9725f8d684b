package com.welvavan.module.profile;

import android.content.Context;

import com.welvavan.data.theme.ThemeListInfo;
import com.welvavan.data.AccountManager;
import com.welvavan.data.other.UserStatus;
import com.welvavan.data.profile.edit.BeenPlace;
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
import com.welvavan.module.topic.BbsTopic;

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

    private static final Object[] NONE = {};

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
     * A page of the theme centre's themes of one category. Event 783 carries (success, typeId,
     * page); a network failure carries a null page.
     */
    public void requestThemeList(final long typeId, int start, int count) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.ThemeListUrl)
                .addQueryParam("type_id", String.valueOf(typeId))
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        send("requestThemeList", 783, request, ThemeListInfo.class, new Object[]{typeId});
    }

    /**
     * Buys the theme with the user's credits. Event 781 carries (success, themeId, reply).
     */
    public void buyTheme(int themeId) {
        requestTheme(ServerUrls.ThemeBuyUrl, themeId, 781);
    }

    /**
     * Tells the server the user now uses the theme. Event 782 carries (success, themeId, reply).
     */
    public void requestThemeDetail(int themeId) {
        requestTheme(ServerUrls.ThemeUseUrl, themeId, 782);
    }

    private void requestTheme(String url, final int themeId, final int event) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(url)
                .addParameterValue("theme_id", String.valueOf(themeId))
                .build();
        send("theme request " + event, event, request, SimpleBaseInfo.class, new Object[]{themeId});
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

    /**
     * Reports the user's profile to the moderators. Event 600 carries (tag, success, the server's
     * message); tag is echoed so each screen handles its own request.
     */
    public void reportProfile(final String tag, long userId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.ComplaintUrl)
                .addParameterValue("user_id", String.valueOf(userId))
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 600, tag, result, resp == null ? null : resp.msg);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "reportProfile fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 600, tag, false, "举报失败，请稍后重试");
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * A page of the user's published topics from start. Event 609 carries (success, start, reply,
     * userId, tag); tag is echoed so each list handles its own request.
     */
    public void getTopicList(final String start, int count, final long userId, final String tag) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.PostCreateListUrl)
                .addQueryParam("start", start)
                .addQueryParam("count", String.valueOf(count))
                .addQueryParam("user_id", String.valueOf(userId))
                .build();
        send("getTopicList", 609, request, BbsTopic.class, new Object[]{start}, userId, tag);
    }

    /**
     * A page of the user's own topics still under review, from start. Event 610 carries
     * (success, start, reply).
     */
    public void loadTopics(final String start, int count, long userId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.PostauditCreateListUrl)
                .addQueryParam("start", start)
                .addQueryParam("count", String.valueOf(count))
                .addQueryParam("user_id", String.valueOf(userId))
                .build();
        send("loadTopics", 610, request, BbsTopic.class, new Object[]{start});
    }

    /**
     * A page of the topics the user keeps as favourites, from start. Event 615 carries (success,
     * start, reply, userId, tag); tag is echoed so each list handles its own request.
     */
    public void requestFavorTopicList(final String start, int count, final long userId, final String tag) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.PostFavoriteListUrl)
                .addQueryParam("start", start)
                .addQueryParam("count", String.valueOf(count))
                .addQueryParam("user_id", String.valueOf(userId))
                .build();
        send("requestFavorTopicList", 615, request, BbsTopic.class, new Object[]{start}, userId, tag);
    }

    /**
     * How many free nick changes the signed-in user has left. Event 561 carries (success, reply).
     */
    public void requestFreeNickChangeNum() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AccountNickNumUrl).build();
        send("requestFreeNickChangeNum", 561, request, NickChangeNumInfo.class, NONE);
    }

    /**
     * Changes the signed-in user's nick (free while free changes are left, else for credits).
     * Event 562 carries (success, nick, the server's message).
     */
    public void updateNick(final String nick) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AccountNickUpdateUrl)
                .addParameterValue("nick", nick)
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo resp = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 562, resp != null && resp.isSucc(), nick,
                        resp == null ? "修改昵称失败" : resp.msg);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "updateNick fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 562, false, nick, "修改昵称失败\n网络问题");
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * A page of the cities whose name holds keyword. Event 1291 carries (tag, success, reply); tag
     * is echoed so each screen handles its own search.
     */
    public void searchCities(final int tag, String keyword, int start, int count) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.SearchCityUrl)
                .addQueryParam("keyword", keyword)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSource<BeenPlace> dataSource = HttpDataSourceFactory.createDataSource(request, BeenPlace.class);
        dataSource.subscribe(new DataSourceSubscriber<BeenPlace>() {
            @Override
            protected void onSuccess(DataSourceResult<BeenPlace> dataSource) {
                BeenPlace resp = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1291, tag, resp != null && resp.isSucc(), resp);
            }

            @Override
            protected void onFailure(DataSourceResult<BeenPlace> dataSource) {
                Logger.e(TAG, "searchCities fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1291, tag, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The space style categories. Event 787 carries (success, reply).
     */
    public void requestCategories() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.SpaceTypeUrl).build();
        send("requestCategories", 787, request, SpaceCategoryList.class, NONE);
    }

    /**
     * The space styles of a category, with the signed-in user's current one. Event 788 carries
     * (success, typeId, reply).
     */
    public void requestSpaceStyles(final long typeId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.SpaceListUrl)
                .addQueryParam("type_id", String.valueOf(typeId))
                .build();
        send("requestSpaceStyles", 788, request, SpaceStyleList.class, new Object[]{typeId});
    }

    /**
     * Makes the owned style the user's space background. Event 629 carries (success, reply,
     * styleId, context); context tells the asking screen.
     */
    public void applySpaceStyle(int styleId, Context context) {
        sendSpaceRequest(629, HttpRequestFactory.getInstance().setPath(ServerUrls.SpaceUsedUrl)
                .addQueryParam("id", String.valueOf(styleId)).build(), styleId, context);
    }

    /**
     * Buys the style with the user's points. Event 630 carries (success, reply, styleId, context).
     */
    public void buySpaceStyle(int styleId, Context context) {
        sendSpaceRequest(630, HttpRequestFactory.getInstance().setPath(ServerUrls.SpaceBuyUrl)
                .addQueryParam("id", String.valueOf(styleId)).build(), styleId, context);
    }

    /**
     * Redeems a code for the style. Event 631 carries (success, reply, styleId, context).
     */
    public void exchangeSpaceStyle(int styleId, String code, Context context) {
        sendSpaceRequest(631, HttpRequestFactory.getInstance().setPath(ServerUrls.SpaceCodeUrl)
                .addQueryParam("id", String.valueOf(styleId))
                .addParameterValue("code", code).build(), styleId, context);
    }

    private void sendSpaceRequest(final int event, HttpRequest request, final int styleId, final Context context) {
        send("space request " + event, event, request, SimpleBaseInfo.class, NONE, styleId, context);
    }

    /**
     * The tags a user may choose. Event 1295 carries (success, reply).
     */
    public void requestUserTags() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UserTagListUrl).build();
        send("requestUserTags", 1295, request, UserTagList.class, NONE);
    }

    /**
     * Gives the signed-in user the tags (ids joined with commas). Event 1296 carries (success,
     * reply).
     */
    public void setUserTags(String tagIds) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UserTagSetUrl)
                .addParameterValue("tag_ids", tagIds)
                .build();
        send("setUserTags", 1296, request, SimpleBaseInfo.class, NONE);
    }

    /**
     * Sends request and notifies event with (success, lead..., reply, tail...); a failure is logged
     * under name and carries a null reply.
     */
    private <T extends SimpleBaseInfo> void send(final String name, final int event, HttpRequest request, Class<T> type,
            final Object[] lead, final Object... tail) {
        HttpDataSourceFactory.createDataSource(request, type).subscribe(new DataSourceSubscriber<T>() {
            @Override
            protected void onSuccess(DataSourceResult<T> dataSource) {
                T resp = dataSource.getResult();
                notifyReply(event, resp != null && resp.isSucc(), lead, resp, tail);
            }

            @Override
            protected void onFailure(DataSourceResult<T> dataSource) {
                Logger.e(TAG, name + " fail, " + dataSource.getFailureCause());
                notifyReply(event, false, lead, null, tail);
            }
        }, ExecutorProvider.getExecutor());
    }

    private static void notifyReply(int event, boolean success, Object[] lead, Object reply, Object[] tail) {
        Object[] args = new Object[lead.length + tail.length + 2];
        args[0] = success;
        System.arraycopy(lead, 0, args, 1, lead.length);
        args[lead.length + 1] = reply;
        System.arraycopy(tail, 0, args, lead.length + 2, tail.length);
        EventNotifyCenter.notifyEvent(ModuleEvents.class, event, args);
    }
}

/*
 * Sends home and game related HTTP requests and turns each reply into an event posted through
 * EventNotifyCenter on ModuleEvents, or into a change of shared app state. Each public method
 * builds an HttpRequest on a ServerUrls path with HttpRequestFactory and wraps it in a data
 * source. Some data sources are typed; others return a String that JsonParser turns into a
 * response object. It then subscribes a callback that runs on ExecutorProvider's executor. Most
 * callbacks post one event per outcome with a fixed id, a success flag, the response or null, and
 * some of the request arguments so listeners can match replies. The requests run independently,
 * with no call order between them, and every method returns before its reply arrives.
 */
package com.welvavan.module.home;

import com.welvavan.data.UserAreaResp;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.StringDataSource;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.CdnConfigInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.area.SubscribeDetail;
import com.welvavan.module.game.CheckSubscribeInfo;
import com.welvavan.module.game.DynamicToolListInfo;
import com.welvavan.module.game.EmulatorCategoryInfo;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.module.game.GamePluginResp;
import com.welvavan.module.game.GameTabMovieResp;
import com.welvavan.module.game.LatestToolListInfo;
import com.welvavan.module.game.RecommendToolListInfo;
import com.welvavan.module.game.ResourceListInfo;
import com.welvavan.module.game.ResourceSubscribeList;
import com.welvavan.module.parallel.ParallelSwitchInfo;
import com.welvavan.controller.stream.reader.CdnSpeedLimitController;
import com.welvavan.resource.ResourceManager;
import com.welvavan.utils.AppPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request state: the only fields are the logging tag, the shared error text and the
 * singleton reference, so any method can be called again while an earlier request of the same kind
 * is still pending.
 */
public class HomeResourceRequester {
    /**
     * Tag passed to Logger by the failure and config callbacks below; requestResourceTool's
     * parse-error log uses the subscriber object instead.
     */
    private static final String TAG = "ResourceModule2";
    /**
     * Message posted by the resource list and resource info requests when the server sends no
     * message of its own, when parsing throws, or when the request fails.
     */
    private static final String errorMessage = "数据请求失败，请下拉刷新重试";

    /**
     * Lazily creates the single instance on first use. The method is synchronized, so two threads
     * calling it at once cannot both see null and build two instances.
     */
    public static synchronized HomeResourceRequester getInstance() {
        if (instance == null)
            instance = new HomeResourceRequester();
        return instance;
    }

    /**
     * Set only by getInstance and never cleared, so the same requester lives for the rest of the
     * process.
     */
    private static HomeResourceRequester instance = null;

    /**
     * Fetches the game tab movie data and posts event 570 with a success flag and the whole
     * response.
     */
    public void requestGameTabMovie() {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.GameTabMovieUrl).build();
        HttpDataSource<GameTabMovieResp> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, GameTabMovieResp.class);
        dataSource.subscribe(new DataSourceSubscriber<GameTabMovieResp>() {
            @Override
            protected void onSuccess(DataSourceResult<GameTabMovieResp> dataSource) {
                GameTabMovieResp resp = dataSource.getResult();
                // Success needs both a parsed object and isSucc(). A reply whose status is not a
                // success still posts the response object with the flag false, so listeners must
                // check the flag before using it.
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 570, result, resp, null);
            }

            @Override
            protected void onFailure(DataSourceResult<GameTabMovieResp> dataSource) {
                // Transport failure posts the same event id with no response and a fixed retry
                // message, which the success path never sends.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 570, false, null, "访问失败,请下拉刷新重试");
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches search suggestions and posts event 584. Unlike the other typed requests, it passes
     * only resp.list on success, not the whole response.
     */
    public void requestSearchSuggest() {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.SearchSuggestUrl)
                .build();
        HttpDataSource<SearchSuggestInfo> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, SearchSuggestInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SearchSuggestInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SearchSuggestInfo> dataSource) {
                SearchSuggestInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                // A null or unsuccessful reply posts false with null data and no message, so
                // listeners cannot tell it apart from a transport failure except by the message
                // argument.
                if (result)
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 584, true, resp.list, null);
                else
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 584, false, null, null);
            }

            @Override
            protected void onFailure(DataSourceResult<SearchSuggestInfo> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 584, false, null,
                        "访问失败");
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches the game filter conditions and posts event 585. The reply is posted even when its
     * status is not a success, with the flag false.
     */
    public void requestGameFilterCondition() {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.GameFilterConditionsUrl).build();
        HttpDataSource<GameFilterConditionInfo> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, GameFilterConditionInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<GameFilterConditionInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<GameFilterConditionInfo> dataSource) {
                GameFilterConditionInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 585, result, resp, null);
            }

            @Override
            protected void onFailure(DataSourceResult<GameFilterConditionInfo> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 585, false, null, "访问失败");
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Pages through a resource list filtered by category, tag and sort order. All five arguments
     * are sent as query parameters, and the reply is posted as event 586.
     */
    public void requestResourceList(final int cateId, final int tagId, final int order, final int start, final int count) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.ResourceListUrl)
                .addQueryParam("cat_id", String.valueOf(cateId))
                .addQueryParam("tag_id", String.valueOf(tagId))
                .addQueryParam("order_type", String.valueOf(order))
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        // Uses a String data source and parses here, so a body that does not parse ends in the
        // catch below and produces a failure event rather than a silent drop.
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    // The catch block covers exceptions thrown by JsonParser, and the null check
                    // covers a parser that returns null instead of throwing.
                    ResourceListInfo resp = JsonParser.fromJson(response, ResourceListInfo.class);
                    boolean result = (resp != null) && resp.isSucc();
                    // cateId, tagId, order and start are echoed in every 586 event, but count is
                    // not, so listeners can tell which filter and page a reply belongs to and
                    // stale replies can be told apart.
                    if (result)
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 586, true, cateId, tagId, order, start, resp, null);
                    else {
                        // Prefers the server's own message. For example, a reply with a failing
                        // status and msg set posts that msg, while a null parse result posts
                        // errorMessage.
                        String msg = resp == null ? errorMessage : resp.msg;
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 586, false, cateId, tagId, order, start, null, msg);
                    }
                } catch (Exception e) {
                    // Any parse exception is reported in the same shape as a transport failure, so
                    // listeners handle one failure form.
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 586, false, cateId, tagId, order, start, null, errorMessage);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 586, false, cateId, tagId, order, start, null, errorMessage);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches the emulator category list and posts event 593, parsing the String body itself like
     * requestResourceList.
     */
    public void requestEmulatorCategory() {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.EmulatorCategoryUrl).build();
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    EmulatorCategoryInfo resp = JsonParser.fromJson(response, EmulatorCategoryInfo.class);
                    boolean result = (resp != null) && resp.isSucc();
                    if (result)
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 593, true, resp, null);
                    else {
                        // Falls back to a literal message here, not errorMessage, when parsing
                        // gave null. The catch block and onFailure use the same literal.
                        String msg = resp == null ? "访问失败" : resp.msg;
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 593, false, null, msg);
                    }
                } catch (Exception e) {
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 593, false, null, "访问失败");
                }
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 593, false, null, "访问失败");
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Pages through resource info with start and count and posts event 594. The start offset is
     * echoed so listeners know which page arrived.
     */
    public void requestResourceInfo(final int start, final int count) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.ResourceInfoUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        // Parsed by hand with JsonParser, so malformed bodies become a failure event with
        // errorMessage through the catch below.
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    ResourceInfo resp = JsonParser.fromJson(response, ResourceInfo.class);
                    boolean result = (resp != null) && resp.isSucc();
                    if (result)
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 594, true, start, resp, null);
                    else {
                        // Same message choice as the resource list: the server's msg when a reply
                        // was parsed, otherwise errorMessage.
                        String msg = resp == null ? errorMessage : resp.msg;
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 594, false, start, null, msg);
                    }
                } catch (Exception e) {
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 594, false, start, null, errorMessage);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 594, false, start, null, errorMessage);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads one page of the subscribable app list from start, with the page size fixed at 20, and
     * posts event 1809 on the UI thread with the start offset echoed.
     */
    public void requestResourceSubscribeList(final int start) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.BookListUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", "20")
                .build();
        HttpDataSource<ResourceSubscribeList> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, ResourceSubscribeList.class);
        dataSource.subscribe(new DataSourceSubscriber<ResourceSubscribeList>() {
            @Override
            protected void onSuccess(DataSourceResult<ResourceSubscribeList> dataSource) {
                ResourceSubscribeList resp = dataSource.getResult();
                // A reply without appLists counts as a failure even when isSucc() is true, so
                // listeners can read appLists whenever the flag is true.
                boolean result = (resp != null) && resp.isSucc() && (resp.appLists != null);
                // Posted with notifyEventUiThread, unlike the game tab requests above that use
                // notifyEvent from the executor callback.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1809, result, resp
                        , start);
            }

            @Override
            protected void onFailure(DataSourceResult<ResourceSubscribeList> dataSource) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1809, false, null,
                        start);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches the subscription detail for one app id and posts event 1810 on the UI thread with
     * the flag and response. The app id is not echoed, so listeners cannot tell overlapping
     * replies apart.
     */
    public void requestSubscribeDetail(final long appId) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.BookDetailUrl)
                .addQueryParam("app_id", String.valueOf(appId))
                .build();
        HttpDataSource<SubscribeDetail> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, SubscribeDetail.class);
        dataSource.subscribe(new DataSourceSubscriber<SubscribeDetail>() {
            @Override
            protected void onSuccess(DataSourceResult<SubscribeDetail> dataSource) {
                SubscribeDetail resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1810, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<SubscribeDetail> dataSource) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1810, false, null);
            }
        }, ExecutorProvider.getExecutor());

    }

    /**
     * Creates a subscription for an app with a phone number and posts event 1811 on the UI thread
     * with the app id.
     */
    public void requestSubscribe(final long appId, final String phoneNumber) {
        // String.valueOf on a null String reference picks the Object overload and yields the four
        // letters null, so a null phoneNumber is sent as that text rather than omitted.
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.BookCreateUrl)
                .addQueryParam("app_id", String.valueOf(appId))
                .addQueryParam("phone", String.valueOf(phoneNumber))
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                // The phone number is saved in AppPreferences only after a successful reply, so a
                // failed or rejected request leaves the stored number unchanged.
                if (result)
                    AppPreferences.getInstance().setSubscribePhone(phoneNumber);
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1811, result, resp, appId);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1811, false, null, appId);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Asks whether the current user has subscribed to an app and posts event 1814 on the UI
     * thread. The app id is echoed so listeners can match the reply to the app shown.
     */
    public void checkSubscribe(final long appId) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.BookListMeUrl)
                .addQueryParam("app_id", String.valueOf(appId))
                .build();
        HttpDataSource<CheckSubscribeInfo> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, CheckSubscribeInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<CheckSubscribeInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<CheckSubscribeInfo> dataSource) {
                CheckSubscribeInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1814, result, resp, appId);
            }

            @Override
            protected void onFailure(DataSourceResult<CheckSubscribeInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1814, false, null, appId);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches the subscription status for one app and posts event 1812 on the UI thread, echoing
     * the app id like checkSubscribe.
     */
    public void requestSubscribeStatus(final long appId) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.BookStatusUrl)
                .addQueryParam("app_id", String.valueOf(appId))
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1812, result, resp, appId);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1812, false, null, appId);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Pages through the apps the user has subscribed to, with the page size fixed at 20, and posts
     * event 1813 with the start offset. The success rule matches requestResourceSubscribeList,
     * including the appLists check.
     */
    public void requestSubscribedAppList(final int start) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.BookSubscribedListUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", "20")
                .build();
        HttpDataSource<ResourceSubscribeList> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, ResourceSubscribeList.class);
        dataSource.subscribe(new DataSourceSubscriber<ResourceSubscribeList>() {
            @Override
            protected void onSuccess(DataSourceResult<ResourceSubscribeList> dataSource) {
                ResourceSubscribeList resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc() && (resp.appLists != null);
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1813, result, resp
                        , start);
            }

            @Override
            protected void onFailure(DataSourceResult<ResourceSubscribeList> dataSource) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1813, false, null,
                        start);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Requests a game category tool list filtered by category, type and order. Event 587 carries
     * the parsed response itself instead of a success flag, so listeners must treat null as
     * failure.
     */
    public void requestResourceTool(final int cateId, final int typeId, final int order, final int start, final int count) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.GameCategoryListUrl)
                .addQueryParam("cat_id", String.valueOf(cateId))
                .addQueryParam("type_id", String.valueOf(typeId))
                .addQueryParam("order_type", String.valueOf(order))
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    ResourceListInfo resp = JsonParser.fromJson(response, ResourceListInfo.class);
                    // isSucc() is not checked here: whatever the parser returns, including null or
                    // an unsuccessful reply, is posted with cateId, typeId and order. start and
                    // count are not echoed.
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 587, resp, cateId, typeId, order);
                } catch (Exception e) {
                    // Logs the raw response together with the exception, so a body that cannot be
                    // parsed can be inspected in the log before the null event goes out.
                    Logger.e(this, "requestResourceTool e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 587, null, cateId, typeId, order);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                Logger.e(TAG, "requestResourceTool fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 587, null, cateId, typeId, order);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches the latest tool list and posts event 588 with the flag and response. Failures are
     * logged with their cause before the null event.
     */
    public void requestLatestToolList() {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.GameToolLatestUrl).build();
        HttpDataSource<LatestToolListInfo> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, LatestToolListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<LatestToolListInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<LatestToolListInfo> dataSource) {
                LatestToolListInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 588, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<LatestToolListInfo> dataSource) {
                Logger.e(TAG, "requestLatestResourceTool fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 588, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches one tool set by id and posts event 589. The id goes in with addParameterValue rather
     * than addQueryParam, and it is not echoed in the event.
     */
    public void requestDynamicToolList(final int id) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.GameToolSetUrl)
                .addParameterValue("toolset_id", String.valueOf(id))
                .build();
        HttpDataSource<DynamicToolListInfo> dataSource = HttpDataSourceFactory.createDataSource(request, DynamicToolListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<DynamicToolListInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<DynamicToolListInfo> dataSource) {
                DynamicToolListInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 589, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<DynamicToolListInfo> dataSource) {
                Logger.e(TAG, "requestDynamicResourceTool fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 589, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches a page of recommended tools with start and count and posts event 590. Neither value
     * is echoed, so overlapping page requests cannot be told apart by listeners.
     */
    public void requestRecommendToolList(final int start, final int count) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.GameToolWallUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSource<RecommendToolListInfo> dataSource = HttpDataSourceFactory.createDataSource(request, RecommendToolListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<RecommendToolListInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<RecommendToolListInfo> dataSource) {
                RecommendToolListInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 590, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<RecommendToolListInfo> dataSource) {
                Logger.e(TAG, "requestResourceRecommendTool fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 590, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Sends the installed package names and their version codes to the update check endpoint as
     * two comma-joined parameters, then posts event 771. The list is iterated directly, so a null
     * list throws NullPointerException before any request is built.
     */
    public void reportInstalledPackages(List<AndroidApkPackage.ApkInfo> appInfoList) {
        Map<String, String> params = new HashMap<>();
        // Both builders gain one entry and one trailing comma per package in the same order, so
        // the nth name matches the nth code. For example, two packages a (code 3) and b (code 7)
        // give a,b, and 3,7, while an empty list sends two empty strings.
        StringBuilder sbPacks = new StringBuilder();
        StringBuilder sbCodes = new StringBuilder();
        // Against the test server every package is reported with version code 1
        if (ServerUrls.GameUpdateCheckUrl.startsWith("http://test.tools.example")) {
            for (AndroidApkPackage.ApkInfo appInfo : appInfoList) {
                sbPacks.append(appInfo.packageName).append(",");
                sbCodes.append(1).append(",");
            }
        } else {
            // Outside the test branch the real versioncode of each package is sent.
            for (AndroidApkPackage.ApkInfo appInfo : appInfoList) {
                sbPacks.append(appInfo.packageName).append(",");
                sbCodes.append(appInfo.versioncode).append(",");
            }
        }

        // String.valueOf on the builders' toString adds nothing here; the two joined strings are
        // sent as they are.
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.GameUpdateCheckUrl)
                .addParameterValue("packages", String.valueOf(sbPacks.toString()))
                .addParameterValue("version_codes", String.valueOf(sbCodes.toString()))
                .build();
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    ResourceInfo resp = JsonParser.fromJson(response, ResourceInfo.class);
                    // Posts true whenever parsing does not throw, even if the parse result is null
                    // or its status is not a success, so listeners must check the response as well
                    // as the flag.
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 771, true, resp);
                } catch (Exception e) {
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 771, false, null);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 771, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Reads the CDN config and sets the global speed limit flag in CdnSpeedLimitController. No
     * event is posted, so callers only see the effect through that flag.
     */
    public void requestCdnConfig() {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.CdnConfigUrl)
                .build();
        HttpDataSource<CdnConfigInfo> dataSource = HttpDataSourceFactory.createDataSource(request, CdnConfigInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<CdnConfigInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<CdnConfigInfo> dataSource) {
                CdnConfigInfo resp = dataSource.getResult();
                Logger.i(TAG, "cdn limit config " + resp);
                // Only a null result is rejected; isSucc() is not checked, so any parsed config
                // updates the flag.
                boolean result = (resp != null);
                if (result) {
                    // Only the value 1 turns limiting on. For example, 0 or 2 both set the flag to
                    // false, and a failed request leaves the previous value in place.
                    CdnSpeedLimitController.speedLimited = (resp.speedLimited == 1);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<CdnConfigInfo> dataSource) {
                Logger.e(TAG, "cdn limit config failed" + dataSource.getFailureCause());
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Asks the API host for the user's area and posts event 571 with the flag and response.
     */
    public void requestUserArea(String locationStr) {
        HttpRequest.Builder builder = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.ApiHost);
        // The data parameter is added only when CollectionUtils.isEmpty reports locationStr as not
        // empty, so an empty location sends a request with no data parameter instead of an empty
        // one.
        if (!CollectionUtils.isEmpty(locationStr)) {
            builder.addParameterValue("data", locationStr);
        }
        HttpRequest request = builder.build();
        HttpDataSource<UserAreaResp> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, UserAreaResp.class);
        dataSource.subscribe(new DataSourceSubscriber<UserAreaResp>() {
            @Override
            protected void onSuccess(DataSourceResult<UserAreaResp> dataSource) {
                UserAreaResp resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 571, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<UserAreaResp> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 571, false, null);
            }
        }, ExecutorProvider.getExecutor());

    }

    /**
     * Reads the parallel switch config and stores it in ResourceManager. Like requestCdnConfig it
     * posts no event, and a failure is only logged.
     */
    public void requestVirtualSwitch() {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.GameVirtualSwitchUrl)
                .build();
        HttpDataSource<ParallelSwitchInfo> dataSource = HttpDataSourceFactory.createDataSource(request, ParallelSwitchInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ParallelSwitchInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ParallelSwitchInfo> dataSource) {
                ParallelSwitchInfo resp = dataSource.getResult();
                Logger.i(TAG, "virtual switch config " + resp);
                // Unlike the CDN config, a reply must also pass isSucc() before it changes the
                // switch. An unsuccessful reply leaves the current setting untouched.
                boolean result = (resp != null) && resp.isSucc();
                if (result) {
                    // Only open equal to 1 turns the switch on. Any other value, such as 0, turns
                    // it off.
                    ResourceManager.getInstance().setParallelSwitchOpen(resp.open == 1);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<ParallelSwitchInfo> dataSource) {
                Logger.e(TAG, "virtual switch config failed" + dataSource.getFailureCause());
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches the plugin list for a game by app id and posts event 1792. packageName is not sent
     * to the server; it is only echoed with appId so listeners can tie the reply to the package
     * they asked about.
     */
    public void requestGamePlugin(final long appId, String packageName) {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(ServerUrls.GameArchiveListUrl)
                .addQueryParam("app_id", String.valueOf(appId))
                .build();
        HttpDataSource<GamePluginResp> dataSource = com.welvavan.http.HttpDataSourceFactory.createDataSource(request, GamePluginResp.class);
        dataSource.subscribe(new DataSourceSubscriber<GamePluginResp>() {
            @Override
            protected void onSuccess(DataSourceResult<GamePluginResp> dataSource) {
                GamePluginResp resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                // The argument order here is flag, appId, packageName, then response. This differs
                // from most events in this class, where the response comes right after the flag,
                // so listeners must unpack the arguments in this order.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1792, result, appId, packageName, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<GamePluginResp> dataSource) {
                // Failure keeps the same argument layout, with null in the response slot, so
                // listeners can read appId and packageName the same way in both cases.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1792, false, appId, packageName, null);
            }
        }, ExecutorProvider.getExecutor());
    }
}

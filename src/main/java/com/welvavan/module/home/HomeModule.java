/*
 * Wraps the home screen requests behind one lazily created instance. Each method builds an
 * HttpRequest from a ServerUrls path and query values, subscribes on the shared executor, and
 * answers through a ModuleEvents id. The payload shape differs by method: a success flag with the
 * reply, the reply alone, or the reply with the search key or user id it was asked for. The only
 * shared state is homeDataCount, which loadHomeData writes and refreshHomeData reads, so a refresh
 * does nothing until loadHomeData has run once. loadHomeData chains into loadSelectionTopics when
 * its own request does not succeed, and whichever of the two ends the chain fires 784. saveUrl
 * makes no request and writes to Preferences.
 */
package com.welvavan.module.home;

import com.welvavan.data.news.AreaCheckInfo;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.topic.BbsClass;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.ResourceTopicPackage;
import com.welvavan.pref.Preferences;

/**
 * Requests of the home screens (resource home, news home, forum tab). Each request reports its
 * outcome through EventNotifyCenter under ModuleEvents; callers listen for the event id.
 */
public class HomeModule {
    /**
     * Log tag of the failure lines below. Four methods log nothing on failure: the keyword,
     * search, suggestion and topic list requests.
     */
    private static final String TAG = "HomeModule";

    /**
     * The forum board whose topics make up the selection page.
     */
    private static final int SELECTION_CATEGORY_ID = 84;

    /**
     * Set once by getInstance and never cleared, so homeDataCount lives as long as the process.
     */
    private static HomeModule instance;

    /**
     * Page size of the last loadHomeData call, 0 before the first one.
     */
    private int homeDataCount;

    /**
     * Synchronized, so two threads asking at once still share one instance and one homeDataCount.
     */
    public static synchronized HomeModule getInstance() {
        if (instance == null)
            instance = new HomeModule();
        return instance;
    }

    /**
     * Event 533 carries the success flag and the reply, which is null on a network failure.
     */
    public void requestResourceInfo(int start, int count) {
        // Offsets are sent as decimal strings. Nothing here checks that start or count is
        // non-negative.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.GameRecommendUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSource<ResourceInfo> dataSource = HttpDataSourceFactory.createDataSource(request, ResourceInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ResourceInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ResourceInfo> dataSource) {
                ResourceInfo resp = dataSource.getResult();
                // The flag is false for a null reply and for a parsed reply with isSucc false. In
                // the second case the reply itself is still passed, so listeners can read why it
                // failed.
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 533, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<ResourceInfo> dataSource) {
                Logger.e(TAG, "requestResourceInfo fail, " + dataSource.getFailureCause());
                // On failure the reply is null. A null reply can also arrive with false on the
                // success path when nothing was parsed.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 533, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads the home page: the recommended resources first and, when they are not available, the
     * selection topics instead. Event 784 carries (resourceInfo, bbsTopic); the topics are only
     * asked for, and only non-null, when the resources failed.
     */
    public void loadHomeData(final int start, final int count) {
        // Saved before the request is sent, so refreshHomeData reuses this page size even when
        // this request fails. For example, loadHomeData(40, 20) makes a later refresh call
        // loadHomeData(0, 20).
        homeDataCount = count;
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.HomeRecommendUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSource<ResourceInfo> dataSource = HttpDataSourceFactory.createDataSource(request, ResourceInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ResourceInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ResourceInfo> dataSource) {
                ResourceInfo resp = dataSource.getResult();
                // Only a parsed reply with isSucc true ends the chain here, with null in the
                // topics slot.
                if (resp != null && resp.isSucc()) {
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 784, resp, null);
                } else {
                    // The unsuccessful reply, which may be null, is carried into the fallback and
                    // comes back as the first argument of 784. Listeners must therefore test
                    // isSucc on it, not only test it for null.
                    loadSelectionTopics(resp, start, count);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<ResourceInfo> dataSource) {
                Logger.e(TAG, "loadHomeData fail, " + dataSource.getFailureCause());
                // Same fallback after a network failure, with null in place of the reply.
                loadSelectionTopics(null, start, count);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fallback of loadHomeData only. It reuses the caller's start and count, so paging through the
     * fallback follows the same offsets as the resource list.
     */
    private void loadSelectionTopics(final ResourceInfo resourceInfo, int start, int count) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.PostListV21Url)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .addQueryParam("cat_id", String.valueOf(SELECTION_CATEGORY_ID))
                .build();
        HttpDataSource<BbsTopic> dataSource = HttpDataSourceFactory.createDataSource(request, BbsTopic.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsTopic>() {
            @Override
            protected void onSuccess(DataSourceResult<BbsTopic> dataSource) {
                // The topics reply is forwarded without a null or isSucc check, unlike the
                // resource reply, so listeners must check it themselves.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 784, resourceInfo, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<BbsTopic> dataSource) {
                Logger.e(TAG, "loadSelectionTopics fail, " + dataSource.getFailureCause());
                // When both requests fail, the event carries (null, null), or (failed reply, null)
                // when only the first one parsed.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 784, resourceInfo, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads the home page again from its first page. Does nothing while loadHomeData has never
     * been called.
     */
    public void refreshHomeData() {
        // Also a no-op after loadHomeData was called with a count of 0 or less, since only the
        // stored count is tested.
        if (homeDataCount > 0) {
            loadHomeData(0, homeDataCount);
        }
    }

    /**
     * The resource home of the ICC build. Event 577 carries only the reply, null on failure.
     */
    public void requestResourceList(int start, int count) {
        // Same path and query as loadHomeData, but with no fallback and without touching
        // homeDataCount.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.HomeRecommendUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSource<ResourceInfo> dataSource = HttpDataSourceFactory.createDataSource(request, ResourceInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ResourceInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ResourceInfo> dataSource) {
                // The reply is sent as is, even when it is null or isSucc is false. Listeners tell
                // success from failure only by inspecting it.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 577, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<ResourceInfo> dataSource) {
                Logger.e(TAG, "requestResourceList fail, " + dataSource.getFailureCause());
                // The cast makes Java pass a one-element array holding null to the varargs
                // parameter instead of a null array, so listeners still find one argument.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 577, (Object) null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Event 578 carries only the reply, null on failure.
     */
    public void requestGameMenu() {
        // No paging parameters are sent.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.GameRecommendMenuUrl).build();
        HttpDataSource<GameMenuInfo> dataSource = HttpDataSourceFactory.createDataSource(request, GameMenuInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<GameMenuInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<GameMenuInfo> dataSource) {
                // Forwarded unchecked, as in requestResourceList.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 578, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<GameMenuInfo> dataSource) {
                Logger.e(TAG, "requestGameMenu fail, " + dataSource.getFailureCause());
                // Cast for the same varargs reason as in requestResourceList.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 578, (Object) null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The hot search keywords, with their colours. Event 546 carries the success flag, the
     * keywords and the colours (null on failure).
     */
    public void requestSearchKeywords() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.SearchRecommendListUrl).build();
        // The body is fetched as a plain string and parsed below with JsonParser into the private
        // KeywordInfo, rather than through a typed data source.
        HttpDataSourceFactory.createStringDataSource(request).subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                KeywordInfo resp = com.welvavan.framework.base.json.JsonParser.fromJson(dataSource.getResult(),
                        KeywordInfo.class);
                // Success also needs a non-null keyword list, but colours may be missing. A reply
                // with keywords ["a", "b"] whose colors stays null gives (true, ["a", "b"], null).
                boolean succ = resp != null && resp.isSucc() && resp.keywords != null;
                // When succ is false, both lists are withheld, even if the reply parsed with
                // keywords present.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 546, succ, succ ? resp.keywords : null,
                        succ ? resp.colors : null);
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                // Failure sends the same three-argument shape, with false and two nulls, and logs
                // nothing.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 546, false, null, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /** The hot search keywords and their colours (such as "#6dc144"). */
    private static class KeywordInfo extends com.welvavan.module.SimpleBaseInfo {
        /**
         * Null when the reply carries none, and requestSearchKeywords then reports failure.
         */
        java.util.List<String> keywords;
        /**
         * Read only when the reply succeeded and keywords is non-null.
         */
        java.util.List<String> colors;
    }

    /**
     * A page of the games found for key. Event 540 carries the reply (null on failure) and the
     * key, so a reply for an older key can be told apart.
     */
    public void searchResource(final String key, int start, int count) throws java.io.UnsupportedEncodingException {
        // The keyword goes in as given, with no trimming or empty check, so an empty key still
        // sends a request.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.GameSearchUrl)
                .addQueryParam("keyword", key)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSourceFactory.createDataSource(request, SearchInfo.class).subscribe(new DataSourceSubscriber<SearchInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SearchInfo> dataSource) {
                // key is captured from the final parameter, so each callback reports the key its
                // own request was built with, even when several searches overlap.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 540, dataSource.getResult(), key);
            }

            @Override
            protected void onFailure(DataSourceResult<SearchInfo> dataSource) {
                // Nothing is logged on failure. The key is still sent, so the listener can match
                // the failure to its search.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 540, null, key);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Suggestions while key is typed. Event 559 carries the reply (null on failure) and the key.
     */
    public void fuzzySearch(final String key) {
        // One request is sent per call. Nothing here cancels earlier suggestion requests, so
        // replies for older keys can still arrive.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.GameSearchSuggestUrl)
                .addQueryParam("keyword", key)
                .build();
        HttpDataSourceFactory.createDataSource(request, SearchKeyInfo.class).subscribe(new DataSourceSubscriber<SearchKeyInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SearchKeyInfo> dataSource) {
                // The reply is forwarded unchecked, together with the key it was asked for.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 559, dataSource.getResult(), key);
            }

            @Override
            protected void onFailure(DataSourceResult<SearchKeyInfo> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 559, null, key);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * A page of the game topics (专题). Event 581 carries the success flag and the reply, null on
     * failure.
     */
    public void requestTopicList(int start, int count) {
        // Same paging pair as the other list requests, passed as decimal strings.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.GameTopicListUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSource<ResourceTopicPackage> dataSource =
                HttpDataSourceFactory.createDataSource(request, ResourceTopicPackage.class);
        dataSource.subscribe(new DataSourceSubscriber<ResourceTopicPackage>() {
            @Override
            protected void onSuccess(DataSourceResult<ResourceTopicPackage> dataSource) {
                ResourceTopicPackage resp = dataSource.getResult();
                // The flag is computed inline by the same rule as elsewhere: a non-null reply with
                // isSucc true.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 581, resp != null && resp.isSucc(), resp);
            }

            @Override
            protected void onFailure(DataSourceResult<ResourceTopicPackage> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 581, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The banner slides. Event 579 carries only the reply, null on failure.
     */
    public void requestTabSlideInfo() {
        // One unpaged request. The reply alone travels with 579.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.GameTabSlideUrl).build();
        HttpDataSource<TabSlideInfo> dataSource = HttpDataSourceFactory.createDataSource(request, TabSlideInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<TabSlideInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<TabSlideInfo> dataSource) {
                // Sent without a success check, so a null reply or one that is not succ reaches
                // listeners the same way.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 579, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<TabSlideInfo> dataSource) {
                Logger.e(TAG, "requestTabSlideInfo fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 579, (Object) null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The tab button row. Event 769 carries only the reply, null on failure.
     */
    public void requestTabBtnInfo() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.GameNavigatorUrl).build();
        HttpDataSource<TabBtnInfo> dataSource = HttpDataSourceFactory.createDataSource(request, TabBtnInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<TabBtnInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<TabBtnInfo> dataSource) {
                // Forwarded unchecked, so listeners test the reply for null and for isSucc.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 769, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<TabBtnInfo> dataSource) {
                Logger.e(TAG, "requestTabBtnInfo fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 769, (Object) null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Event 1040 carries (success, info).
     */
    public void requestAreaCheck() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AreaCheckUrl).build();
        HttpDataSource<AreaCheckInfo> dataSource = HttpDataSourceFactory.createDataSource(request, AreaCheckInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<AreaCheckInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<AreaCheckInfo> dataSource) {
                AreaCheckInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                // Success means a non-null reply with isSucc true. The reply goes along either
                // way.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1040, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<AreaCheckInfo> dataSource) {
                Logger.e(TAG, "requestAreaCheck fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1040, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The news home with its advertised games. Event 1034 carries (success, reply).
     */
    public void requestNewsGameInfo(int start, int count) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.GameRecommendNewsUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSource<NewsGameInfo> dataSource = HttpDataSourceFactory.createDataSource(request, NewsGameInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<NewsGameInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<NewsGameInfo> dataSource) {
                NewsGameInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                // Same flag rule: a reply that is not succ is still passed, with false.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1034, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<NewsGameInfo> dataSource) {
                Logger.e(TAG, "requestNewsGameInfo fail, " + dataSource.getFailureCause());
                // As with every flag-and-reply request here, failure logs and then sends (false,
                // null).
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1034, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The forum boards of the forum tab. type is sent as is. Event 529 carries (success, reply).
     */
    public void requestCategories(int type) {
        // type is sent as its decimal string, so 2 becomes "2". No range is checked.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.CategoryListUrl)
                .addQueryParam("type", String.valueOf(type))
                .build();
        HttpDataSource<BbsClass> dataSource = HttpDataSourceFactory.createDataSource(request, BbsClass.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsClass>() {
            @Override
            protected void onSuccess(DataSourceResult<BbsClass> dataSource) {
                BbsClass resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 529, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<BbsClass> dataSource) {
                Logger.e(TAG, "requestCategories fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 529, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Remembers the cloud download link last chosen for an app.
     */
    public void saveUrl(long appId, String url) {
        // The key is the prefix plus the decimal app id, so app 1234 is stored under
        // "cloud_url_1234". A second call for the same app replaces the earlier link. This makes
        // no request and fires no event.
        Preferences.getInstance().putString("cloud_url_" + appId, url);
    }

    /**
     * A page of the games the user keeps as favourites. Event 542 carries (reply, userId); the
     * reply is null when it failed.
     */
    public void requestFavorList(int start, int count, final long userId) {
        // user_id comes from the argument, not the signed-in account, so the list of any user id
        // can be asked for.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.GameFavoriteListUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .addQueryParam("user_id", String.valueOf(userId))
                .build();
        HttpDataSourceFactory.createDataSource(request, ResourceInfo.class).subscribe(new DataSourceSubscriber<ResourceInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ResourceInfo> dataSource) {
                // The user id is echoed so a listener can match the reply to the user it asked
                // for. The reply is not checked for isSucc.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 542, dataSource.getResult(), userId);
            }

            @Override
            protected void onFailure(DataSourceResult<ResourceInfo> dataSource) {
                Logger.e(TAG, "requestFavorList fail, " + dataSource.getFailureCause());
                // Failure gives (null, userId), the same shape as success.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 542, null, userId);
            }
        }, ExecutorProvider.getExecutor());
    }
}

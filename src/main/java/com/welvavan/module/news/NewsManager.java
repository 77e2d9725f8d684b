/*
 * Issues the news screens' server requests through one lazily created shared instance and reports
 * outcomes as numbered ModuleEvents events rather than return values. Each method builds an
 * HttpRequest from a ServerUrls path and subscribes with the executor from ExecutorProvider. Every
 * method except onShareSuccess emits its event from both onSuccess and onFailure with the same
 * argument shape, where false and null fill the missing parts on failure. Most replies are mapped
 * straight onto a model class and judged by isSucc, while the game and favourite checks take the
 * raw string and read JSON fields themselves. The instance keeps no per-request fields, so values
 * a listener needs to tell replies apart, such as newsId or tag, are captured by the callbacks and
 * echoed in the event.
 */
package com.welvavan.module.news;

import android.content.Context;

import com.welvavan.data.AccountManager;
import com.welvavan.data.news.NewsInfo;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.StringDataSource;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;

import org.json.JSONObject;

/**
 * News requests: the article, its comments, its game, favourites and sharing. Where a reply is
 * read field by field, success is its status 1.
 */
public class NewsManager {
    /**
     * Prefix for every Logger.e call below, so failures of all these requests can be filtered
     * together.
     */
    private static final String TAG = "NewsManager";

    /**
     * Assigned only inside getInstance and only while null, so it is never replaced once set.
     */
    private static NewsManager instance;

    /**
     * synchronized makes the null check and the assignment one step, so two threads calling at
     * once cannot each create an instance.
     */
    public static synchronized NewsManager getInstance() {
        if (instance == null)
            instance = new NewsManager();
        return instance;
    }

    /**
     * Event 1039 carries (newsId, success, info); newsId is echoed because every open detail
     * screen receives it.
     */
    public void requestNewsInfo(final long newsId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.NewsDetailAppUrl)
                .addQueryParam("info_id", String.valueOf(newsId))
                .build();
        HttpDataSource<NewsInfo> dataSource = HttpDataSourceFactory.createDataSource(request, NewsInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<NewsInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<NewsInfo> dataSource) {
                NewsInfo resp = dataSource.getResult();
                // A null result counts as failure; a non-null reply whose isSucc is false is still
                // passed as info, so listeners must test the flag, not just null.
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1039, newsId, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<NewsInfo> dataSource) {
                Logger.e(TAG, "requestNewsInfo fail, " + dataSource.getFailureCause());
                // The failure event still leads with newsId, so the screen that asked can match it
                // just as on success.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1039, newsId, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The latest comments of a news item. Event 1025 carries (success, result).
     */
    public void requestNewsComments(long newsId) {
        // Sends only info_id with no start or count, unlike requestCommentList, so it has no
        // paging parameters of its own.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.NewsCommentLastUrl)
                .addQueryParam("info_id", String.valueOf(newsId))
                .build();
        HttpDataSource<NewsCommentResult> dataSource = HttpDataSourceFactory.createDataSource(request, NewsCommentResult.class);
        dataSource.subscribe(new DataSourceSubscriber<NewsCommentResult>() {
            @Override
            protected void onSuccess(DataSourceResult<NewsCommentResult> dataSource) {
                NewsCommentResult resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1025, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<NewsCommentResult> dataSource) {
                Logger.e(TAG, "requestNewsComments fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1025, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The game a news item is about, read from the reply's "gameinfo" object. Event 1035 carries
     * (success, game); success is false also when the news has no game.
     */
    public void requestNewsGameInfo(long newsId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.NewsGameUrl)
                .addQueryParam("info_id", String.valueOf(newsId))
                .build();
        // A string data source is used because the reply is read field by field instead of being
        // mapped onto a class.
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                // Stays null on a bad status, a missing gameinfo object or any parse exception,
                // and the event's success flag is derived from it alone.
                GameInfo game = null;
                // Parsing the body and building GameInfo share one try, so a malformed body or a
                // parser error is only logged and the event still fires with (false, null).
                try {
                    JSONObject json = new JSONObject(dataSource.getResult());
                    // optJSONObject gives null when the key is absent or is not an object, so a
                    // news item without a game throws nothing here.
                    JSONObject gameJson = json.optJSONObject("gameinfo");
                    // Both conditions are needed, and optInt yields 0 for a missing status. For
                    // example, {"status":1,"gameinfo":{...}} produces a GameInfo and the event
                    // (true, game), while {"status":1} alone leaves game null and sends (false,
                    // null).
                    if (json.optInt("status") == 1 && gameJson != null) {
                        // The object is turned back into text because JsonParser.fromJson takes a
                        // string.
                        game = JsonParser.fromJson(gameJson.toString(), GameInfo.class);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "requestNewsGameInfo parse error " + e);
                }
                // Success here means a game object was produced, not merely that the server
                // answered.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1035, game != null, game);
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                Logger.e(TAG, "requestNewsGameInfo fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1035, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * A page of all comments of a news item, from offset start. Event 1026 carries (success,
     * result); result.start is the offset of the next page.
     */
    public void requestCommentList(int start, long newsId) {
        // The page size is fixed at 20 here; to continue the list, pass the previous result's
        // start back in as start.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.NewsCommentListUrl)
                .addQueryParam("info_id", String.valueOf(newsId))
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", "20")
                .build();
        HttpDataSource<NewsCommentResult> dataSource = HttpDataSourceFactory.createDataSource(request, NewsCommentResult.class);
        dataSource.subscribe(new DataSourceSubscriber<NewsCommentResult>() {
            @Override
            protected void onSuccess(DataSourceResult<NewsCommentResult> dataSource) {
                NewsCommentResult resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1026, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<NewsCommentResult> dataSource) {
                Logger.e(TAG, "requestCommentList fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1026, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Whether the signed-in user keeps the news item as a favourite, read from the reply's
     * "favorite" (1 or 0). Event 1029 carries (success, favourite, server message).
     */
    public void checkNewsLike(long newsId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.NewsFavoriteCheckUrl)
                .addQueryParam("info_id", String.valueOf(newsId))
                .build();
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                // These defaults make a failed parse report (false, false, null), the same
                // arguments as a transport failure.
                boolean result = false;
                boolean favorite = false;
                String msg = null;
                try {
                    JSONObject json = new JSONObject(dataSource.getResult());
                    // optInt returns 0 for a missing or non-numeric status, which counts as
                    // failure.
                    result = json.optInt("status") == 1;
                    // favorite is read even when status is not 1, so listeners should check result
                    // first; any value other than 1, including a missing key, means not a
                    // favourite.
                    favorite = json.optInt("favorite") == 1;
                    // The explicit null fallback makes a missing msg arrive as null, matching the
                    // failure path.
                    msg = json.optString("msg", null);
                } catch (Exception e) {
                    Logger.e(TAG, "checkNewsLike parse error " + e);
                }
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1029, result, favorite, msg);
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                Logger.e(TAG, "checkNewsLike fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1029, false, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Adds the news item to the favourites (like true) or removes it. Event 1028 carries
     * (success, like, server message).
     */
    public void likeNews(long newsId, final boolean like) {
        // One method covers both directions by choosing the endpoint from like; for example,
        // like=false posts info_id to NewsFavoriteDestroyUrl.
        String url = like ? ServerUrls.NewsFavoriteCreateUrl : ServerUrls.NewsFavoriteDestroyUrl;
        HttpRequest request = HttpRequestFactory.getInstance().setPath(url)
                .addParameterValue("info_id", String.valueOf(newsId))
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                // like is echoed so the listener knows which action the reply answers without
                // tracking it; resp.msg is read only when a reply object exists.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1028, result, like,
                        resp == null ? null : resp.msg);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "likeNews fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1028, false, like, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The base address of shared news links. Event 1536 carries (success, address).
     */
    public void requestShareUrl() {
        // Sends no parameters; the whole NewsShareAddress reply is passed in the event.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.NewsShareUrl).build();
        HttpDataSource<NewsShareAddress> dataSource = HttpDataSourceFactory.createDataSource(request, NewsShareAddress.class);
        dataSource.subscribe(new DataSourceSubscriber<NewsShareAddress>() {
            @Override
            protected void onSuccess(DataSourceResult<NewsShareAddress> dataSource) {
                NewsShareAddress resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1536, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<NewsShareAddress> dataSource) {
                Logger.e(TAG, "requestShareUrl fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1536, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Tells the server that the signed-in user shared something; shareType is the share's
     * business type (1 topic, 2 news, 3 web page). Nothing is sent while logged out.
     */
    public void onShareSuccess(Context context, int shareType) {
        // The early return means a logged-out call builds no request and logs nothing, so callers
        // need not check login themselves.
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UserShareCallbackUrl)
                .addParameterValue("type", String.valueOf(shareType))
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            // This is a report whose outcome is not used: no event is emitted on either path, and
            // only a failure is logged.
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "onShareSuccess report fail, " + dataSource.getFailureCause());
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Posts a comment on a news item; commentId is the comment replied to, 0 for none. Event 1027
     * carries (success, server message, tag); tag is echoed so each screen handles its own
     * comment.
     */
    public void sendComment(long newsId, long commentId, String text, final String tag) {
        // All three values go in with addParameterValue rather than as query parameters; text is
        // sent as given, with no trimming or length check here.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.NewsCommentCreateUrl)
                .addParameterValue("info_id", String.valueOf(newsId))
                .addParameterValue("comment_id", String.valueOf(commentId))
                .addParameterValue("text", text)
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                // tag goes last on both paths, after success and msg; on a null reply msg is null
                // while tag is still sent.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1027, result,
                        resp == null ? null : resp.msg, tag);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "sendComment fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1027, false, null, tag);
            }
        }, ExecutorProvider.getExecutor());
    }
}

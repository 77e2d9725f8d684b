/*
 * Sends the forum's topic, comment, favourite, sign-in, category and recommendation HTTP requests
 * and reports each outcome through EventNotifyCenter under a ModuleEvents id instead of returning
 * it. Each public method builds a request with HttpRequestFactory and wraps it in a data source: a
 * typed HttpDataSource that yields a parsed object, or a StringDataSource whose text the method
 * parses itself. It then subscribes callbacks that run on ExecutorProvider's executor. Most
 * methods post the same event id on success and on failure, with a false flag and a null payload
 * on failure, so listeners handle both through one path. requestCreatePower also merges the reply
 * into a per-user record kept in AppPreferences before posting its event.
 */
package com.welvavan.module.topic;

import android.content.Context;

import com.welvavan.UiHelper;
import com.welvavan.data.AccountManager;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.game.subarea.RecommendImageInfo;
import com.welvavan.data.game.subarea.RecommendTopicInfo;
import com.welvavan.data.topic.BbsRegulationInfo;
import com.welvavan.data.topic.QiniuUploadToken;
import com.welvavan.data.topic.RecommendTopicCount;
import com.welvavan.data.topic.SignInRuleIntroduce;
import com.welvavan.data.topic.TopicCallbackItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicItemOnAudit;
import com.welvavan.data.topic.TopicItemOnCheckPraised;
import com.welvavan.data.topic.TopicItemOnPraised;
import com.welvavan.data.topic.TopicListOnCheckPraised;
import com.welvavan.data.topic.TopicShareCheck;
import com.welvavan.data.topic.UserSignIn;
import com.welvavan.data.topic.UserSignInInfo;
import com.welvavan.data.topic.UserSupplementSignIn;
import com.welvavan.data.topic.VideoLimitInfo;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.StringDataSource;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.home.ConfigInfo;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no per-request state: every method builds its own request and data source, so calls may
 * overlap, and replies arrive in whatever order the server answers. Listeners tell replies apart
 * only by the echoed arguments in each event, such as tag, start, postId or cat_id.
 */
public class TopicModule {

    /**
     * type_id sent by checkLoginAndRequestCreatePower; requestCreatePower treats 1 as the topic
     * branch and any other value as the comment branch.
     */
    private static final int TOPIC_TYPE_DEFAULT = 1;

    /**
     * Log tag for most failure logs; callbacks that pass this to Logger log under the anonymous
     * subscriber instead.
     */
    private final String TAG = "TopicModule";

    /**
     * Lazily created in getInstance and kept for the life of the process.
     */
    private static TopicModule instance;

    /**
     * synchronized keeps two threads that call at the same time from each creating an instance.
     */
    public static synchronized TopicModule getInstance() {
        if (instance == null)
            instance = new TopicModule();
        return instance;
    }

    /**
     * Loads one page of a game topic, starting at start and count entries long, and posts event
     * 541 with (topicId, ResourceTopic). The payload is null on failure or on a parse error, and
     * there is no success flag, so listeners must null-check.
     */
    public void requestResourceTopic(final long topicId, int start, int count) {
        HttpRequest request =
                HttpRequestFactory.getInstance().newBuilder(ServerUrls.GameTopicDetailUrl).addParam("start", String.valueOf(start))
                        .addParam("count", String.valueOf(count)).addParam("topic_id", String.valueOf(topicId)).build();
        // A StringDataSource is used so the raw text can be logged when parsing fails; the typed
        // sources used elsewhere parse inside HttpDataSourceFactory.
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    // Any exception from parsing, for example malformed JSON, is caught below and
                    // turned into the same null-payload event as a network failure.
                    ResourceTopic info = JsonParser.fromJson(response, ResourceTopic.class);
                    // topicId is passed first so a listener showing several topics can match the
                    // reply to the request that asked for it.
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 541, topicId, info);

                } catch (Exception e) {
                    Logger.e(this, "requestResourceTopic e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 541, topicId, null);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                Logger.e(this, "requestResourceTopic fail, "
                        + dataSource.getFailureCause() + ", url = " + ServerUrls.GameTopicDetailUrl);
                // The failure log prints the URL constant, not the full request with its query
                // parameters.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 541, topicId, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches a topic list filtered by category, tag and sort order from PostListV21Url. It posts
     * event 601 with (tag, success, start, BbsTopic, cat_id, tag_id). start is a string cursor
     * passed through unchanged, so it can be echoed to tell a first page from a later one.
     */
    public void requestTopicListByTag(final String tag, final long cat_id, final long tag_id, final int sort_by, final String start, int count) {
        HttpRequest request =
                HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostListV21Url).addParam("start", start)
                        .addParam("count", String.valueOf(count)).addParam("cat_id", String.valueOf(cat_id))
                        .addParam("tag_id", String.valueOf(tag_id)).addParam("sort_by", String.valueOf(sort_by)).build();
        // Parsed by hand like requestResourceTopic, so a parse exception is caught and reported as
        // a failed 601 rather than escaping the callback.
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    BbsTopic info = JsonParser.fromJson(response, BbsTopic.class);
                    // success requires both a parsed object and its isSucc(); a reply that parses
                    // but has isSucc() false still carries the object so listeners can read its
                    // fields.
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 601, tag,
                            info != null && info.isSucc(), start, info, cat_id, tag_id);

                } catch (Exception e) {
                    Logger.e(this, "requestResourceTopic e = " + e + ", response = " + response);
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 601, tag, false,
                            start, null, cat_id, tag_id);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                // Network failures are not logged here, unlike the parse-error path above.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 601, tag, false,
                        start, null, cat_id, tag_id);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Uses the same PostListV21Url endpoint as requestTopicListByTag but without tag_id or
     * sort_by. It posts event 9617 with (isHomePage, cat_id, start, success, BbsTopic). isHomePage
     * is never sent to the server; it only rides along in the event.
     */
    public void requestFloorSelectionList(final boolean isHomePage, final int cat_id, final String start, int count) {
        HttpRequest request =
            HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostListV21Url)
                .addParam("start", start).addParam("count", String.valueOf(count)).addParam("cat_id", String.valueOf(cat_id)).build();

        // The typed data source parses the JSON itself, so no try/catch is needed here; a parse
        // problem would surface through onFailure or a null result, depending on the factory.
        HttpDataSource<BbsTopic> dataSource = HttpDataSourceFactory.createDataSource(request, BbsTopic.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsTopic>() {
            @Override
            protected void onSuccess(DataSourceResult<BbsTopic> dataSource) {
                BbsTopic info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9617, isHomePage, cat_id,
                    start, info != null && info.isSucc(), info);
            }

            @Override
            protected void onFailure(DataSourceResult<BbsTopic> dataSource) {
                Logger.e(TAG, "requestFloorSelectionList fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9617, isHomePage, cat_id,
                    start, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Asks the server for the video posting limits and posts event 1808 with (success,
     * VideoLimitInfo).
     */
    public void requestVideoLimitInfo() {
        HttpRequest request =
            HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostVideoArgsUrl).build();

        HttpDataSource<VideoLimitInfo> dataSource = HttpDataSourceFactory.createDataSource(request, VideoLimitInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<VideoLimitInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<VideoLimitInfo> dataSource) {
                VideoLimitInfo response = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1808,
                    response != null && response.isSucc(), response);
            }

            @Override
            protected void onFailure(DataSourceResult<VideoLimitInfo> dataSource) {
                Logger.e(TAG, "requestVideoLimitInfo fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1808, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches a page of the list from DarenListUrl for a category and posts event 608 with
     * (success, DarenInfo), with no request arguments echoed back. Two overlapping calls for
     * different categories cannot be told apart by listeners.
     */
    public void requestDarenList(final long cat_id, final int start, final int count) {
        HttpRequest request =
            HttpRequestFactory.getInstance().newBuilder(ServerUrls.DarenListUrl)
                .addParam("start", String.valueOf(start)).addParam("count", String.valueOf(count)).addParam("cat_id", String.valueOf(cat_id)).build();

        HttpDataSource<DarenInfo> dataSource = HttpDataSourceFactory.createDataSource(request, DarenInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<DarenInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<DarenInfo> dataSource) {
                DarenInfo info = dataSource.getResult();
                // Delivered through notifyEventUiThread rather than notifyEvent, so the listeners
                // of 608 get it through a different dispatch call than the list events above.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 608,
                    info != null && info.isSucc(), info);
            }

            @Override
            protected void onFailure(DataSourceResult<DarenInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 608, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads one page of the sign-in ranking for a category from SginListUrl and posts event 1552
     * with (success, SignInRankingInfo) through notifyEventUiThread.
     */
    public void requestSignInRanking(final long catId, final int start, final int count) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.SginListUrl)
                .addParam("cat_id", String.valueOf(catId))
                .addParam("start", String.valueOf(start))
                .addParam("count", String.valueOf(count)).build();
        HttpDataSource<SignInRankingInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SignInRankingInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SignInRankingInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SignInRankingInfo> dataSource) {
                SignInRankingInfo signInRankingInfo = dataSource.getResult();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1552,
                        signInRankingInfo != null && signInRankingInfo.isSucc(), signInRankingInfo);
            }

            @Override
            protected void onFailure(DataSourceResult<SignInRankingInfo> dataSource) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 1552, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Reads the audit details of one post and posts event 614 with (success, TopicItemOnAudit);
     * post_id is sent but not echoed.
     */
    public void requestTopicAuditInfo(long post_id) {
        HttpRequest request =
            HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostauditDetailUrl)
                .addParam("post_id", String.valueOf(post_id)).build();

        HttpDataSource<TopicItemOnAudit> dataSource = HttpDataSourceFactory.createDataSource(request, TopicItemOnAudit.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicItemOnAudit>() {
            @Override
            protected void onSuccess(DataSourceResult<TopicItemOnAudit> dataSource) {
                TopicItemOnAudit response = dataSource.getResult();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 614,
                    response != null && response.isSucc(), response);
            }

            @Override
            protected void onFailure(DataSourceResult<TopicItemOnAudit> dataSource) {
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 614,
                    false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Sends the id to PostauditDestroyUrl and posts event 618 with (success, id, SimpleBaseInfo).
     * The reply is only a status object; id is echoed so the listener knows which item it
     * concerns.
     */
    public void requestTopicItemInfo(final long id) {
        HttpRequest request =
            HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostauditDestroyUrl)
                .addParam("id", String.valueOf(id)).build();

        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 618,
                    info != null && info.isSucc(), id, info);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 618, false, id, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Searches topics by keyword inside a category. Event 624 carries (tag, cat_id, success,
     * start, BbsTopic), the same payload order on success and failure.
     */
    public void searchTopics(final String tag, boolean isLocalTopicSearch, final long cat_id,
        String keyword, final String start, int count) {
        // The boolean is sent as a digit: true becomes "1" and false becomes "0".
        String flag = isLocalTopicSearch ? String.valueOf(1) : String.valueOf(0);
        // keyword passes through String.valueOf, so a null keyword is sent as the four-letter text
        // "null" rather than being left out.
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostSearchUrl)
            .addParam("start", start)
            .addParam("count", String.valueOf(count))
            .addParam("cat_id", String.valueOf(cat_id))
            .addParam("keyword", String.valueOf(keyword))
            .addParam("flag", flag).build();
        HttpDataSource<BbsTopic> dataSource = HttpDataSourceFactory.createDataSource(request, BbsTopic.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsTopic>() {
            @Override
            protected void onSuccess(DataSourceResult<BbsTopic> dataSource) {
                BbsTopic topic = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 624,
                    tag, cat_id, topic != null && topic.isSucc(), start, topic);
            }

            @Override
            protected void onFailure(DataSourceResult<BbsTopic> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 624,
                    tag, cat_id, false, start, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Searches one user's favourite topics; userId is both sent as user_id and echoed in event
     * 9985 as (userId, success, TopicListInfo). keyword is added as given, without String.valueOf.
     */
    public void searchFavoriteTopics(final long userId, String keyword, int start, int count) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostFavoriteSearchUrl)
            .addParam("start", String.valueOf(start))
            .addParam("count", String.valueOf(count))
            .addParam("user_id", String.valueOf(userId))
            .addParam("keyword", keyword)
            .build();
        HttpDataSource<TopicListInfo> dataSource = HttpDataSourceFactory.createDataSource(request, TopicListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicListInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<TopicListInfo> dataSource) {
                TopicListInfo topicList = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9985,
                    userId, topicList != null && topicList.isSucc(), topicList);
            }

            @Override
            protected void onFailure(DataSourceResult<TopicListInfo> dataSource) {
                Logger.v(TAG, "requestSearchTopicFavorite fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9985, userId, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Sets or clears the flag on a post through PostAuthentionUrl, with auth true sent as type_id
     * "1" and false as "0". Event 626 carries (success, info, postId, auth).
     */
    public void requestTopicFavorite(final TopicItem topicItem, final boolean auth) {
        // A null topicItem does nothing at all: no request is sent and no event is posted, so a
        // caller waiting for 626 would never hear back.
        if (topicItem != null) {
            HttpRequest request =
                HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostAuthentionUrl)
                    .addParam("type_id", String.valueOf(auth ? 1 : 0))
                    .addParam("post_id", String.valueOf(topicItem.getPostID()))
                    .build();

            HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
            dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
                @Override
                protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                    SimpleBaseInfo info = dataSource.getResult();
                    // getPostID() is read again inside the callback, so the echoed id is whatever
                    // the item holds when the reply arrives, not a copy taken at request time.
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 626,
                        info != null && info.isSucc(), info, topicItem.getPostID(), auth);
                }

                @Override
                protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                    Logger.v(TAG, "requestSearchTopicFavorite fail, " + dataSource.getFailureCause());
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 626,
                        false, null, topicItem.getPostID(), auth);
                }
            }, ExecutorProvider.getExecutor());
        }
    }

    /**
     * Praises one post and posts event 602 with (success, TopicItemOnPraised, postId) through
     * notifyEventUiThread.
     */
    public void praiseTopic(final long postId) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostPraiseUrl)
                .addParam("post_id", String.valueOf(postId))
                .build();
        HttpDataSource<TopicItemOnPraised> dataSource = HttpDataSourceFactory.createDataSource(request, TopicItemOnPraised.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicItemOnPraised>() {
            @Override
            protected void onSuccess(DataSourceResult<TopicItemOnPraised> dataSource) {
                TopicItemOnPraised info = dataSource.getResult();
                // postId comes last here, while checkTopicPraised below puts it before the info;
                // listeners must use each event's own order.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 602,
                        info != null && info.isSucc(), info, postId);
            }

            @Override
            protected void onFailure(DataSourceResult<TopicItemOnPraised> dataSource) {
                Logger.e(this, "onPraiseTopic error = " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 602, false, null, postId);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Asks whether the current user has praised a post; event 604 carries (success, postId,
     * TopicItemOnCheckPraised).
     */
    public void checkTopicPraised(final long postId) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostPraiseCheckUrl)
                .addParam("post_id", String.valueOf(postId))
                .build();
        HttpDataSource<TopicItemOnCheckPraised> dataSource = HttpDataSourceFactory.createDataSource(request, TopicItemOnCheckPraised.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicItemOnCheckPraised>() {
            @Override
            protected void onSuccess(DataSourceResult<TopicItemOnCheckPraised> dataSource) {
                TopicItemOnCheckPraised info = dataSource.getResult();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 604,
                        info != null && info.isSucc(), postId, info);
            }

            @Override
            protected void onFailure(DataSourceResult<TopicItemOnCheckPraised> dataSource) {
                Logger.e(this, "onCheckTopicPraised error = " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 604, false, postId, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Checks sharing with a request that carries no parameters. postId is never sent; it is only
     * echoed in event 620 as (success, postId, TopicShareCheck), so the reply is the same for any
     * post.
     */
    public void checkTopicShare(final long postId) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.ShareCheckV21Url).build();
        HttpDataSource<TopicShareCheck> dataSource = HttpDataSourceFactory.createDataSource(request, TopicShareCheck.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicShareCheck>() {
            @Override
            protected void onSuccess(DataSourceResult<TopicShareCheck> dataSource) {
                TopicShareCheck info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 620,
                        info != null && info.isSucc(), postId, info);
            }

            @Override
            protected void onFailure(DataSourceResult<TopicShareCheck> dataSource) {
                Logger.e(this, "onCheckTopicPraised error = " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 620, false, postId, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Checks praise state for many posts in one call; ids is sent as post_ids exactly as given, so
     * the caller builds the separated list. Event 9715 carries (success, TopicListOnCheckPraised)
     * with no ids echoed.
     */
    public void checkTopicListPraised(final String ids) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostIdsPraisedUrl)
                .addParam("post_ids", ids)
                .build();
        HttpDataSource<TopicListOnCheckPraised> dataSource = HttpDataSourceFactory.createDataSource(request, TopicListOnCheckPraised.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicListOnCheckPraised>() {
            @Override
            protected void onSuccess(DataSourceResult<TopicListOnCheckPraised> dataSource) {
                TopicListOnCheckPraised info = dataSource.getResult();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 9715,
                        info != null && info.isSucc(), info);
            }

            @Override
            protected void onFailure(DataSourceResult<TopicListOnCheckPraised> dataSource) {
                Logger.e(this, "onCheckTopicListPraised error = " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 9715, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Downloads a config file from GameHost and posts event 598 with (success, ConfigInfo).
     */
    public void requestVersionConfig() {
        // The path is joined to GameHost directly rather than taken from a ServerUrls constant.
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.GameHost + "/tool/config.txt").build();
        HttpDataSource<ConfigInfo> dataSource = HttpDataSourceFactory.createDataSource(request, ConfigInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ConfigInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ConfigInfo> dataSource) {
                // success here is only "result is not null"; unlike most handlers, isSucc() is not
                // consulted.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 598, dataSource.getResult() != null, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<ConfigInfo> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 598, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Checks login first: a logged-in user triggers requestCreatePower with type_id 1
     * (TOPIC_TYPE_DEFAULT), while a guest is sent to the login screen. No 648 event follows in the
     * guest case, so the caller must not wait for one.
     */
    public void checkLoginAndRequestCreatePower(final Context context,
                                                final long cat_id, final String tag, final boolean next, final Object clickitem) {
        if (AccountManager.getInstance().isLogin()) {
            requestCreatePower(cat_id, tag, TOPIC_TYPE_DEFAULT, next, clickitem);
        }
        else {
            UiHelper.startLogin(context);
        }
    }

    /**
     * Same gate as checkLoginAndRequestCreatePower but with type_id 2, which requestCreatePower
     * handles on its comment branch and records per category and hour.
     */
    public void checkLoginAndRequestCommentPower(final Context context,
                                                 final long cat_id, final String tag, final boolean next, final Object clickitem) {
        if (AccountManager.getInstance().isLogin()) {
            requestCreatePower(cat_id, tag, 2, next, clickitem);
        }
        else {
            UiHelper.startLogin(context);
        }
    }


    /**
     * Checks one category and posts event 621 with (cat_id, SimpleBaseInfo). There is no success
     * flag, so listeners must null-check and read the status themselves; failure gives null.
     */
    public void requestCheckCategorySwitch(final int cat_id) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.CheckCategoryUrl)
            .addParam("cat_id", String.valueOf(cat_id))
            .build();

        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 621,
                    cat_id, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestCheckCategorySwitch fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 621, cat_id, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches the count from PostRecommendTopicCountUrl and posts event 673 with (success,
     * RecommendTopicCount). Failure is logged at info level rather than error.
     */
    public void requestRecommendTopicCount() {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostRecommendTopicCountUrl).build();
        HttpDataSource<RecommendTopicCount> dataSource = HttpDataSourceFactory.createDataSource(request, RecommendTopicCount.class);
        dataSource.subscribe(new DataSourceSubscriber<RecommendTopicCount>() {
            @Override
            protected void onSuccess(DataSourceResult<RecommendTopicCount> dataSource) {
                RecommendTopicCount rtc = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 673,
                    rtc != null && rtc.isSucc(), rtc);
            }

            @Override
            protected void onFailure(DataSourceResult<RecommendTopicCount> dataSource) {
                Logger.i(TAG, "requestRecommendTopicCount fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 673, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads one category's details; event 622 carries (cat_id, TopicCategory), with null on
     * failure and no success flag.
     */
    public void requestCategoryDetail(final int cat_id) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.CategoryDetailUrl)
            .addParam("cat_id", String.valueOf(cat_id))
            .build();

        HttpDataSource<TopicCategory> dataSource = HttpDataSourceFactory.createDataSource(request, TopicCategory.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicCategory>() {
            @Override
            protected void onSuccess(DataSourceResult<TopicCategory> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 622,
                    cat_id, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<TopicCategory> dataSource) {
                Logger.e(TAG, "requestCategoryDetail fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 622, cat_id, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Asks the server whether the user may post in a category for type_id and merges the answer
     * into the user's CreatePowerInfo in AppPreferences. Event 648 then carries (info, tag, next,
     * clickitem) whatever the outcome. The stored record is written only when the reply is
     * successful. On failure the event carries null and the stored record is untouched.
     */
    public void requestCreatePower(final long cat_id, final String tag,
                                   final int type_id, final boolean next, final Object clickitem) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.CreatePowerUrl)
                .addParam("cat_id", String.valueOf(cat_id))
                .addParam("type_id", String.valueOf(type_id))
                .build();
        HttpDataSource<CreatePowerInfo> dataSource = HttpDataSourceFactory.createDataSource(request, CreatePowerInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<CreatePowerInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<CreatePowerInfo> dataSource) {
                // info may be null, or may be present with isSucc() false; both still reach
                // listeners through event 648 below.
                CreatePowerInfo info = dataSource.getResult();
                // The record is keyed by the user id read at callback time, so if the account
                // changes while the request is in flight, the answer is stored under the new user.
                long uid = AccountManager.getInstance().getUserid();
                // Starts from the stored record so fields this reply does not touch, such as the
                // other branch's tip texts, survive the merge.
                CreatePowerInfo oldInfo = AppPreferences.getInstance().getCreatePower(uid);
                // First use for this user: an empty record is created so the field writes below
                // never meet null.
                if (oldInfo == null) {
                    oldInfo = new CreatePowerInfo();
                }
                // commentCats maps category id to 1 for categories where a comment check
                // succeeded; a stored record may have no map yet.
                if (oldInfo.commentCats == null) {
                    oldInfo.commentCats = new HashMap<Long, Integer>();
                }

                Logger.d("requestCreatePower", "before oldInfo " + oldInfo + " uid " + uid);

                // Nothing is merged or saved unless the reply parsed and isSucc() is true; the
                // event is still posted afterwards.
                if (info != null && info.isSucc()) {
                    // The string is compared only for equality, so any change in it from one call
                    // to the next counts as a new period.
                    String hourStr = TimeUtils.getHourString();
                    // When the hour string differs from the stored commentHours, every cached
                    // comment grant is dropped. For example, a record with commentHours "09" and
                    // cats {5=1} called under "10" starts from an empty map. This clear runs for
                    // any type_id.
                    if (!hourStr.equals(oldInfo.commentHours)) {
                        oldInfo.commentCats.clear();
                    }
                    Logger.v("ETPrint", "hourStr " + hourStr);
                    // type_id 1 is the topic branch. It only records tip texts, and only when
                    // ispower is not 1, and it leaves commentCats entries and commentHours as they
                    // were.
                    if (type_id == 1) {
                        // ispower 1 keeps the earlier topic tip texts, so tips from an older
                        // refusal can remain stored after a later grant.
                        if (info.ispower != 1) {
                            oldInfo.topicTipTitle = info.title;
                            oldInfo.topicTipMsg = info.message;
                        }
                    } else {
                        // Comment branch: ispower 1 marks the category as granted, for example cat
                        // 7 gives {7=1}; any other value removes cat 7 and stores the refusal
                        // title and message.
                        if (info.ispower == 1) {
                            oldInfo.commentCats.put(cat_id, 1);
                        } else {
                            oldInfo.commentCats.remove(cat_id);
                            oldInfo.commentTipTitle = info.title;
                            oldInfo.commentTipMsg = info.message;
                        }
                        // commentHours is rewritten only on the comment branch, so the next
                        // comment check within the same hour string keeps the map built so far.
                        oldInfo.commentHours = hourStr;
                    }

                    // These feature fields are copied from every successful reply regardless of
                    // type_id, replacing earlier values even when the new ones are empty or zero.
                    oldInfo.isvideo = info.isvideo;
                    oldInfo.isRich = info.isRich;
                    oldInfo.isApp = info.isApp;
                    oldInfo.videosourl = info.videosourl;
                    oldInfo.videosomd5 = info.videosomd5;
                    // Saved before the event is posted, so a listener of 648 that reads
                    // AppPreferences sees the merged record.
                    AppPreferences.getInstance().setCreatePower(uid, oldInfo);
                }

                Logger.d("requestCreatePower", "oldInfo " + oldInfo);
                // The raw reply, not the merged record, is what listeners receive; tag, next and
                // clickitem are passed through untouched from the caller.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 648,
                        info, tag, next, clickitem);
            }

            @Override
            protected void onFailure(DataSourceResult<CreatePowerInfo> dataSource) {
                Logger.e(TAG, "requestCreatePower fail, " + dataSource.getFailureCause());
                // Failure passes null as the reply, so listeners must null-check before reading
                // ispower.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 648,
                        null, tag, next, clickitem);
            }
        }, ExecutorProvider.getExecutor());
    }

    /*
    post_id 帖子id,
    comment_id 回复的评论id
    text 回复内容
    images 上传的图片id，逗号分割
    */
    public void requestCommentCreate(long post_id, long comment_id, String text,
                                     String patcha, List<String> images, String remindUsers) {
        // Joins the image ids with a trailing comma: ["a", "b"] becomes "a,b," and an empty list
        // gives "". Unlike requestPostCreate there is no emptiness check, so images must not be
        // null or the loop throws before any request is built.
        String image = "";
        for (String szfid : images) {
            image += szfid + ",";
        }
        // All fields go as POST parameters, and remindUsers is sent as the caller's string without
        // joining.
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.CommentCreateUrl)
                .addPostParam("post_id", String.valueOf(post_id))
                .addPostParam("comment_id", String.valueOf(comment_id))
                .addPostParam("text", text)
                .addPostParam("patcha", patcha)
                .addPostParam("images", image)
                .addPostParam("remindUsers", remindUsers).build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                // Event 659 carries only (success, SimpleBaseInfo); post_id and comment_id are not
                // echoed, so overlapping comment posts cannot be told apart.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 659,
                        info != null && info.isSucc(), info);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(this, "requestCommentCreate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 659, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /*
    topicTitle，帖子标题
    topicContent 帖子内容
    cat_id 分区
    tag_id    标签ID
    type  话题类型
    voice 语音id
    images 上传的图片id，逗号分割
    remindUsers，提醒用户id，逗号分割
    mode 0发普通帖，其他发app贴
    recommendTopics，荐贴id列表
    */
    public void requestPostCreate(String topicTitle, String topicContent, long cat_id,
                                  long tag_id, final int type, String patcha, String voice, List<String> images,
                                  List<UserBaseInfo> remindUsers, int mode, double longitude, double latitude, String recommendTopics) {
        // Null and empty image lists are both allowed here and yield ""; otherwise the ids are
        // joined with a trailing comma, as in requestCommentCreate.
        String image = "";
        if (!CollectionUtils.isEmpty(images)) {
            for (String szfid : images) {
                image += szfid + ",";
            }
        }

        // Reminder users are reduced to their userID fields, for example users 12 and 34 give
        // "12,34,", and the result is sent as user_ids.
        String remindStr = "";
        if (!CollectionUtils.isEmpty(remindUsers)) {
            for (UserBaseInfo ub : remindUsers) {
                remindStr += ub.userID + ",";
            }
        }

        // mode 0 posts to PostCreateUrl and every other value, negative ones included, posts to
        // PostCreateV21Url.
        String rootUrl;
        if (mode == 0) {
            rootUrl = ServerUrls.PostCreateUrl;
        } else {
            rootUrl = ServerUrls.PostCreateV21Url;
        }

        // Coordinates go as String.valueOf(double), so 0.0 is sent as "0.0" rather than being left
        // out when no location is known.
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(rootUrl)
            .addPostParam("cat_id", String.valueOf(cat_id))
            .addPostParam("tag_id", String.valueOf(tag_id))
            .addPostParam("type", String.valueOf(type))
            .addPostParam("title", topicTitle)
            .addPostParam("detail", topicContent)
            .addPostParam("patcha", patcha)
            .addPostParam("voice", voice)
            .addPostParam("lng", String.valueOf(longitude))
            .addPostParam("lat", String.valueOf(latitude))
            .addPostParam("images", image)
            .addPostParam("user_ids", remindStr)
            .addPostParam("recommendTopics", recommendTopics)
            .build();
        HttpDataSource<TopicCallbackItem> dataSource = HttpDataSourceFactory.createDataSource(request, TopicCallbackItem.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicCallbackItem>() {
            @Override
            protected void onSuccess(DataSourceResult<TopicCallbackItem> dataSource) {
                TopicCallbackItem info = dataSource.getResult();
                // type is echoed first. requestAppPostCreate posts the same id 660 in the same
                // shape, so listeners of 660 receive results from both methods.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 660,
                        type, info != null && info.isSucc(), info);
            }

            @Override
            protected void onFailure(DataSourceResult<TopicCallbackItem> dataSource) {
                Logger.e(this, "requestPostCreate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 660, type, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /*
       title 帖子标题
       app_post_version  应用版本号
       app_post_size    应用大小
       app_post_system  应用系统要求
       app_post_url      应用下载链接
       images  应用Logo
       detail  应用介绍
       app_post_screenshots 应用截图，逗号分割
       app_post_language 应用语言
       app_orientation  应用屏幕方向
       cat_id  版块id
       tag_id  标签id
    */
    public void requestAppPostCreate(String appName,
                                     String appVersion,
                                     String appSize,
                                     String appSystem,
                                     String appLink,
                                     String appLogoUrl,
                                     List<String> appScreenshots,
                                     String appIntroduce,
                                     String appLanguage,
                                     int appOrientation,
                                     long cat_id,
                                     long tag_id,
                                     final int type,
                                     double longitude,
                                     double latitude,
                                     String recommendTopics) {
        // Always posts to PostCreateV21Url with is_app_post "1". The logo goes in the images field
        // and the screenshots are joined with a trailing comma into app_post_screenshots, "" when
        // null or empty.
        String image = "";
        if (!CollectionUtils.isEmpty(appScreenshots)) {
            for (String szfid : appScreenshots) {
                image += szfid + ",";
            }
        }

        // The parameter order here differs from the declaration order: orientation is sent after
        // language, and the logo after the link.
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostCreateV21Url)
            .addPostParam("title", appName)
            .addPostParam("app_post_version", appVersion)
            .addPostParam("app_post_size", appSize)
            .addPostParam("app_post_system", appSystem)
            .addPostParam("app_post_url", appLink)
            .addPostParam("images", appLogoUrl)
            .addPostParam("detail", appIntroduce)
            .addPostParam("app_post_language", appLanguage)
            .addPostParam("app_orientation", String.valueOf(appOrientation))
            .addPostParam("cat_id", String.valueOf(cat_id))
            .addPostParam("tag_id", String.valueOf(tag_id))
            .addPostParam("type", String.valueOf(type))
            .addPostParam("is_app_post", String.valueOf(1))
            .addPostParam("lng", String.valueOf(longitude))
            .addPostParam("lat", String.valueOf(latitude))
            .addPostParam("app_post_screenshots", image)
            .addPostParam("recommendTopics", recommendTopics)
            .build();

        HttpDataSource<TopicCallbackItem> dataSource = HttpDataSourceFactory.createDataSource(request, TopicCallbackItem.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicCallbackItem>() {
            @Override
            protected void onSuccess(DataSourceResult<TopicCallbackItem> dataSource) {
                TopicCallbackItem info = dataSource.getResult();
                // Same event and argument order as requestPostCreate, so one listener for 660
                // covers both create paths.
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 660,
                        type, info != null && info.isSucc(), info);

            }

            @Override
            protected void onFailure(DataSourceResult<TopicCallbackItem> dataSource) {
                Logger.e(this, "requestAppPostCreate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 660, type, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /*
       	post_id 帖子id,
       	title 帖子标题
       	app_post_version  应用版本号
       	app_post_size    应用大小
       	app_post_system  应用系统要求
       	app_post_url      应用下载链接
       	images  应用Logo
       	app_orientation  应用屏幕方向
       	detail  应用介绍
       	app_post_screenshots 应用截图，逗号分割
       	app_post_language 应用语言
       	tag_id  标签id
        is_app_post 是否是app贴
        */
    public void requestAppPostUpdate(long postId,
                                     String appName,
                                     String appVersion,
                                     String appSize,
                                     String appSystem,
                                     String appLink,
                                     String appLogoUrl,
                                     int appOrientation,
                                     List<String> appScreenshots,
                                     String appIntroduce,
                                     String appLanguage,
                                     long tag_id,
                                     int appPost,
                                     String recommendTopics) {
        // Updates an existing post by postId. Unlike the create calls it sends no cat_id, lng or
        // lat, and is_app_post comes from the appPost argument rather than a fixed "1".
        // Screenshots are joined with a trailing comma, "" when empty.
        String image = "";
        if (!CollectionUtils.isEmpty(appScreenshots)) {
            for (String szfid : appScreenshots) {
                image += szfid + ",";
            }
        }
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostUpdateUrl)
            .addPostParam("post_id", String.valueOf(postId))
            .addPostParam("title", appName)
            .addPostParam("app_post_version", appVersion)
            .addPostParam("app_post_size", appSize)
            .addPostParam("app_post_system", appSystem)
            .addPostParam("app_post_url", appLink)
            .addPostParam("images", appLogoUrl)
            .addPostParam("app_orientation", String.valueOf(appOrientation))
            .addPostParam("detail", appIntroduce)
            .addPostParam("app_post_language", appLanguage)
            .addPostParam("tag_id", String.valueOf(tag_id))
            .addPostParam("is_app_post", String.valueOf(appPost))
            .addPostParam("app_post_screenshots", image)
            .addPostParam("recommendTopics", recommendTopics)
            .build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                // Event 10561 carries (success, SimpleBaseInfo) and does not echo postId.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 10561,
                    info != null && info.isSucc(), info);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestAppPostUpdate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 10561, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads the forum category list and posts event 661 with (success, ZoneCategory) through
     * notifyEventUiThread, where success is only "not null".
     */
    public void requestZoneCategory() {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.CategoryForumListUrl).build();
        HttpDataSource<ZoneCategory> dataSource = HttpDataSourceFactory.createDataSource(request, ZoneCategory.class);
        dataSource.subscribe(new DataSourceSubscriber<ZoneCategory>() {

            @Override
            protected void onSuccess(DataSourceResult<ZoneCategory> dataSource) {
                ZoneCategory category = dataSource.getResult();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 661,
                    category != null, category);
            }

            @Override
            protected void onFailure(DataSourceResult<ZoneCategory> dataSource) {
                Logger.e(TAG, "requestZoneCategory fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 661, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Fetches an upload token from UploadTokenUrl and posts event 785 with (success,
     * QiniuUploadToken). The token is not cached, so every call makes a new request.
     */
    public void requestQiniuUploadToken() {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.UploadTokenUrl).build();
        HttpDataSource<QiniuUploadToken> dataSource = HttpDataSourceFactory.createDataSource(request, QiniuUploadToken.class);
        dataSource.subscribe(new DataSourceSubscriber<QiniuUploadToken>() {
            @Override
            protected void onSuccess(DataSourceResult<QiniuUploadToken> dataSource) {
                QiniuUploadToken token = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 785,
                    token != null && token.isSucc(), token);
            }

            @Override
            protected void onFailure(DataSourceResult<QiniuUploadToken> dataSource) {
                Logger.e(TAG, "requestQiniuUploadToken error response " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 785, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads one forum's sub-categories, sending the id as fum_id. Event 662 carries (success,
     * BbsZoneSubCategory, id), with success meaning only "not null".
     */
    public void requestZoneContent(final int id) {
        HttpRequest request =
            HttpRequestFactory.getInstance().newBuilder(ServerUrls.CategoryForumListAllUrl)
                .addParam("fum_id", String.valueOf(id)).build();
        HttpDataSource<BbsZoneSubCategory> dataSource = HttpDataSourceFactory.createDataSource(request, BbsZoneSubCategory.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsZoneSubCategory>() {
            @Override
            protected void onSuccess(DataSourceResult<BbsZoneSubCategory> dataSource) {
                BbsZoneSubCategory info = dataSource.getResult();
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 662,
                        info != null, info, id);
            }

            @Override
            protected void onFailure(DataSourceResult<BbsZoneSubCategory> dataSource) {
                Logger.e(TAG, "requestZoneContent fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 662, false, null, id);
            }
        }, ExecutorProvider.getExecutor());
    }


    /**
     * Sends the post id list to PostFavoriteBatchDestroyUrl as a POST body; post_ids is passed as
     * given. Event 634 carries (success, SimpleBaseInfo) and is shared with
     * requestTopicsInfoByIdsAlt.
     */
    public void requestTopicsInfoByIds(String post_ids) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostFavoriteBatchDestroyUrl)
            .addPostParam("post_ids", post_ids).asPost().build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 634,
                    info != null && info.isSucc(), info);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                // On failure the payload is whatever getResult() returns from the failed source
                // rather than a fixed null, so listeners should not rely on it being either.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 634,
                    false, dataSource.getResult());
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Adds the topic to the user's favourites. Event 633 carries (success, reply, postId); cancelling
     * goes through requestTopicsInfoByIds and 634.
     */
    public void requestTopicFavoriteCreate(final long postId) {
        // asPost() is set together with the POST parameter, as in the two id-list methods around
        // it.
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostFavoriteCreateUrl)
            .addPostParam("post_id", String.valueOf(postId)).asPost().build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                // postId is echoed last so listeners can mark the right item as favourited.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 633,
                    info != null && info.isSucc(), info, postId);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "requestTopicFavoriteCreate fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 633, false, null, postId);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Same shape as requestTopicsInfoByIds but posts to PostFavoriteDestroyNotContainUrl, and it
     * also reports through event 634. A listener cannot tell which of the two calls a 634 answers.
     */
    public void requestTopicsInfoByIdsAlt(String post_ids) {
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(ServerUrls.PostFavoriteDestroyNotContainUrl)
            .addPostParam("post_ids", post_ids).asPost().build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 634,
                    info != null && info.isSucc(), info);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 634,
                    false, dataSource.getResult());
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Subscribes to a forum when subscribe is true and unsubscribes otherwise. Event 640 is posted
     * with an empty string only when the reply's status is 1. A refusal, a parse error and a
     * network failure are only logged, so callers must not wait for an event in those cases.
     */
    public void subscribeZone(final int id, final boolean subscribe) {
        // Both actions use the same parameter and parsing; only the URL changes.
        String url = subscribe ? ServerUrls.CategorySubscribeUrl : ServerUrls.CategoryUnsubscribeUrl;
        // A single id is sent under the plural cat_ids key as its decimal text.
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(url).addParam("cat_ids", String.valueOf(id)).build();
        // Read as raw text so the status field can be checked with JSONObject rather than a typed
        // class.
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    // optInt returns 0 when status is missing or not numeric, so such replies take
                    // the error branch.
                    if (status == 1) {
                        // The event carries neither id nor direction, so a subscribe and an
                        // unsubscribe look the same to listeners.
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 640, "");
                    }
                    else {
                        Logger.e(TAG, "subscribeZone error response failed");
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "subscribeZone ex " + e);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                // No event follows a network failure, unlike nearly all other methods here.
                Logger.e(TAG, "subscribeZone fail, " + dataSource.getFailureCause());
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads one page of a topic's detail. Event 768 carries (success, TopicDetailInfo, position,
     * context), where position and context are only echoed back. The Context is kept by the
     * callback until the reply arrives.
     */
    public void requestTopicDetail(long post_id, int page_no, int page_size,
                                   final boolean isFloor, final int position, final Context context) {
        // doc is fixed at 1 for every call.
        int doc = 1;
        String postUrl = ServerUrls.PostDetailFloorUrl;
        /*不需要获取楼层时 使用非楼层接口*/
        if (!isFloor) {
            postUrl = ServerUrls.PostDetailUrl;
        }
        HttpRequest request = HttpRequestFactory.getInstance().newBuilder(postUrl)
            .addParam("post_id", String.valueOf(post_id))
            .addParam("page_no", String.valueOf(page_no))
            .addParam("page_size", String.valueOf(page_size))
            .addParam("doc", String.valueOf(doc))
            .build();
        HttpDataSource<TopicDetailInfo> dataSource = HttpDataSourceFactory.createDataSource(request, TopicDetailInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<TopicDetailInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<TopicDetailInfo> dataSource) {
                TopicDetailInfo detailInfo = dataSource.getResult();
                Logger.d(this, "requestTopicDetail response %s", detailInfo);
                // BaseInfo.isDataSucc decides the flag. The parsed object is passed in both
                // branches, so a failed reply still reaches listeners with its content.
                if (BaseInfo.isDataSucc(detailInfo)) {
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 768,
                            true, detailInfo, position, context);
                }
                else {
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 768,
                            false, detailInfo, position, context);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<TopicDetailInfo> dataSource) {
                Logger.e(TAG, "requestTopicDetail fail, " + dataSource.getFailureCause());
                // A network failure passes null, so a false flag can come with either a detail
                // object or null.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 768,
                        false, null, position, context);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Signs the user in to a category. Event 9618 carries (cat_id, UserSignIn), null on failure,
     * with no success flag; listeners must check the object themselves.
     */
    public void requestUserSignIn(final long cat_id) {
        HttpRequest request =
            HttpRequestFactory.getInstance().newBuilder(ServerUrls.SigninUrl)
                .addParam("cat_id", String.valueOf(cat_id)).build();
        HttpDataSource<UserSignIn> dataSource = HttpDataSourceFactory.createDataSource(request, UserSignIn.class);
        dataSource.subscribe(new DataSourceSubscriber<UserSignIn>() {
            @Override
            protected void onSuccess(DataSourceResult<UserSignIn> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9618,
                    cat_id, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<UserSignIn> dataSource) {
                Logger.e(TAG, "requestUserSignIn fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9618, cat_id, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads the user's sign-in details; event 9619 carries only the UserSignInInfo, or null on
     * failure.
     */
    public void requestUserSignInInfo() {
        HttpRequest request =
            HttpRequestFactory.getInstance().newBuilder(ServerUrls.SigninDetailUrl).build();
        HttpDataSource<UserSignInInfo> dataSource = HttpDataSourceFactory.createDataSource(request, UserSignInInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<UserSignInInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<UserSignInInfo> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9619,
                    dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<UserSignInInfo> dataSource) {
                Logger.e(TAG, "requestUserSignInInfo fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9619, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * typeId is passed as a string unchanged. Event 9620 carries (success, SignInRuleIntroduce).
     */
    public void requestSignInRuleDetail(String typeId) {
        HttpRequest request =
                HttpRequestFactory.getInstance().newBuilder(ServerUrls.SigninRuleHtmlUrl)
                        .addParam("type_id", typeId).build();
        HttpDataSource<SignInRuleIntroduce> dataSource = HttpDataSourceFactory.createDataSource(request, SignInRuleIntroduce.class);
        dataSource.subscribe(new DataSourceSubscriber<SignInRuleIntroduce>() {
            @Override
            protected void onSuccess(DataSourceResult<SignInRuleIntroduce> dataSource) {
                SignInRuleIntroduce info = dataSource.getResult();
                boolean success = info != null && info.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9620,
                        success, info);
            }

            @Override
            protected void onFailure(DataSourceResult<SignInRuleIntroduce> dataSource) {
                Logger.e(TAG, "requestSignInRuleDetail fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9620,
                        false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Calls SigninCompleteUrl with no parameters. tag is never sent; it is echoed in event 9621 as
     * (success, tag, UserSupplementSignIn) so the caller can pick out its own reply.
     */
    public void requestSupplementSignIn(final String tag) {
        HttpRequest request =
            HttpRequestFactory.getInstance().newBuilder(ServerUrls.SigninCompleteUrl).build();
        HttpDataSource<UserSupplementSignIn> dataSource = HttpDataSourceFactory.createDataSource(request, UserSupplementSignIn.class);
        dataSource.subscribe(new DataSourceSubscriber<UserSupplementSignIn>() {
            @Override
            protected void onSuccess(DataSourceResult<UserSupplementSignIn> dataSource) {
                UserSupplementSignIn info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9621,
                        info != null && info.isSucc(), tag, info);
            }

            @Override
            protected void onFailure(DataSourceResult<UserSupplementSignIn> dataSource) {
                Logger.e(TAG, "requestSupplementSignIn fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9621,
                        false, tag, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Checks UserExpressCheckUrl with no parameters and posts event 1042 with (success,
     * BbsRegulationInfo).
     */
    public void requestBbsRegulationTipInfo() {
        HttpRequest request =
                HttpRequestFactory.getInstance().newBuilder(ServerUrls.UserExpressCheckUrl)
                        .build();

        HttpDataSource<BbsRegulationInfo> dataSource = HttpDataSourceFactory.createDataSource(request, BbsRegulationInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<BbsRegulationInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<BbsRegulationInfo> dataSource) {
                BbsRegulationInfo bbsRegulationInfo = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1042,
                        bbsRegulationInfo != null && bbsRegulationInfo.isSucc(), bbsRegulationInfo);
            }

            @Override
            protected void onFailure(DataSourceResult<BbsRegulationInfo> dataSource) {
                Logger.e(TAG, "requestBbsRegulationTipInfo fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1042,
                        false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Loads a page of the post list with post_list_id id. Event 668 carries (tag, success,
     * RecommendTopicInfo, start), with start last, unlike requestTopicListByTag.
     */
    public void requestRecommendTopicListInfo(final String tag, final long id, final String start, int count) {
        HttpRequest request =
                HttpRequestFactory.getInstance().newBuilder(ServerUrls.CmsPostListUrl)
                        .addParam("post_list_id", String.valueOf(id)).addParam("start", start).addParam("count", String.valueOf(count)).build();

        HttpDataSource<RecommendTopicInfo> dataSource = HttpDataSourceFactory.createDataSource(request, RecommendTopicInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<RecommendTopicInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<RecommendTopicInfo> dataSource) {
                RecommendTopicInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 668,
                        tag, info != null && info.isSucc(), info, start);
            }

            @Override
            protected void onFailure(DataSourceResult<RecommendTopicInfo> dataSource) {
                Logger.e(TAG, "requestRecommendTopicListInfo fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 668, tag, false, null, start);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Asks for topics recommended alongside one post within a list. Event 669 carries (tag,
     * success, RecommendTopicInfo); neither id is echoed, so tag is the only key for matching.
     */
    public void requestRecommendTopicList(final String tag, long postId, long postListId) {
        HttpRequest request =
                HttpRequestFactory.getInstance().newBuilder(ServerUrls.CmsPostRecommendUrl)
                        .addParam("post_id", String.valueOf(postId)).addParam("post_list_id", String.valueOf(postListId)).build();

        HttpDataSource<RecommendTopicInfo> dataSource = HttpDataSourceFactory.createDataSource(request, RecommendTopicInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<RecommendTopicInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<RecommendTopicInfo> dataSource) {
                RecommendTopicInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 669,
                        tag, info != null && info.isSucc(), info);
            }

            @Override
            protected void onFailure(DataSourceResult<RecommendTopicInfo> dataSource) {
                Logger.e(TAG, "requestRecommendTopicList fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 669, tag, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }


    /**
     * Loads a page of images for a module. Event 670 carries (tag, success, RecommendImageInfo,
     * start), the same order as event 668, so the two list loaders can share paging logic.
     */
    public void requestRecommendImageList(final String tag, long moduleId, final String start, int count) {
        HttpRequest request =
                HttpRequestFactory.getInstance().newBuilder(ServerUrls.CmsImageListUrl)
                        .addParam("module_id", String.valueOf(moduleId)).addParam("start", start).addParam("count", String.valueOf(count)).build();

        HttpDataSource<RecommendImageInfo> dataSource = HttpDataSourceFactory.createDataSource(request, RecommendImageInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<RecommendImageInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<RecommendImageInfo> dataSource) {
                RecommendImageInfo info = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 670,
                        tag, info != null && info.isSucc(), info, start);
            }

            @Override
            protected void onFailure(DataSourceResult<RecommendImageInfo> dataSource) {
                Logger.e(TAG, "requestRecommendImageList fail " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 670, tag, false, null, start);
            }
        }, ExecutorProvider.getExecutor());
    }
}

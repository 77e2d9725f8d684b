package com.welvavan.module.area.detail;

import com.welvavan.data.game.GameShareCheckInfo;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;

/**
 * Requests about a game zone. Each reply is sent as one event carrying the parsed info; a failed
 * request sends an empty info, which reports no success.
 */
public class AreaDetailManager {
    private static final String TAG = "AreaDetailManager";

    private static AreaDetailManager instance;

    public static synchronized AreaDetailManager getInstance() {
        if (instance == null)
            instance = new AreaDetailManager();
        return instance;
    }

    /**
     * A page of the zone's recommended articles with its menu. Event 514 carries the GameRecommendInfo.
     */
    public void loadRecommend(int start, int count, long areaId) {
        request(HttpRequestFactory.getInstance().setPath(ServerUrls.AreaIndexUrl)
                .addQueryParam("id", String.valueOf(areaId))
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build(), GameRecommendInfo.class, 514);
    }

    /**
     * The zone's categories. Event 522 carries the GameCategoryInfo.
     */
    public void loadCategory(long areaId) {
        request(HttpRequestFactory.getInstance().setPath(ServerUrls.AreaCategoryListUrl)
                .addQueryParam("id", String.valueOf(areaId))
                .build(), GameCategoryInfo.class, 522);
    }

    /**
     * A page of the zone's special topics. Event 516 carries the GameDetailSpecInfo.
     */
    public void loadDetailSpec(long areaId, int start, int count) {
        request(HttpRequestFactory.getInstance().setPath(ServerUrls.AreaTopicListUrl)
                .addQueryParam("id", String.valueOf(areaId))
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build(), GameDetailSpecInfo.class, 516);
    }

    /**
     * The tools. Event 517 carries the GameToolsInfo.
     */
    public void loadTools() {
        request(HttpRequestFactory.getInstance().setPath(ServerUrls.GameTabToolUrl).build(),
                GameToolsInfo.class, 517);
    }

    /**
     * A page of a category's articles. Event 525 carries the GameCategoryDetailListInfo and the
     * category id.
     */
    public void requestDetailList(int categoryId, int start, int count) {
        request(HttpRequestFactory.getInstance().setPath(ServerUrls.AreaCategoryDetailUrl)
                .addQueryParam("id", String.valueOf(categoryId))
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build(), GameCategoryDetailListInfo.class, 525, categoryId);
    }

    /**
     * ids, if any, follow the info in the event, so a listener can tell which request it answers.
     */
    private <T extends BaseInfo> void request(HttpRequest request, final Class<T> cls, final int event, final Object... ids) {
        HttpDataSource<T> dataSource = HttpDataSourceFactory.createDataSource(request, cls);
        dataSource.subscribe(new DataSourceSubscriber<T>() {
            @Override
            protected void onSuccess(DataSourceResult<T> dataSource) {
                T resp = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, event, args(resp != null ? resp : empty(cls), ids));
            }

            @Override
            protected void onFailure(DataSourceResult<T> dataSource) {
                Logger.e(TAG, "request " + event + " fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, event, args(empty(cls), ids));
            }
        }, ExecutorProvider.getExecutor());
    }

    private static Object[] args(Object info, Object[] ids) {
        Object[] args = new Object[ids.length + 1];
        args[0] = info;
        System.arraycopy(ids, 0, args, 1, ids.length);
        return args;
    }

    /**
     * Whether the signed-in user keeps the game among the favourites. Event 536 carries success,
     * the answer and the server's message.
     */
    public void checkFavor(long gameId) {
        favor(ServerUrls.GameFavoriteCheckUrl, gameId, 536, false);
    }

    /**
     * Adds the game to the signed-in user's favourites, or takes it out. Event 583 carries success,
     * the new state and the server's message.
     */
    public void setFavor(long gameId, boolean favor) {
        favor(favor ? ServerUrls.GameFavoriteCreateUrl : ServerUrls.GameFavoriteDestroyUrl, gameId, 583, favor);
    }

    private void favor(String url, long gameId, final int event, final boolean favor) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(url)
                .addQueryParam("app_id", String.valueOf(gameId)).build();
        HttpDataSourceFactory.createStringDataSource(request).subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                com.google.gson.JsonObject resp = com.google.gson.JsonParser.parseString(dataSource.getResult())
                        .getAsJsonObject();
                boolean succ = resp.get("status").getAsInt() == 1;
                String msg = resp.has("msg") ? resp.get("msg").getAsString() : "";
                boolean state = event == 536 ? succ && resp.get("favorite").getAsInt() == 1 : favor;
                EventNotifyCenter.notifyEvent(ModuleEvents.class, event, succ, state, msg);
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, event, false, favor, "访问失败");
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Whether a game's detail page offers sharing and the favourite buttons. Event 1796 carries
     * success and the GameShareCheckInfo.
     */
    public void checkShare() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.ShareCheckUrl).build();
        HttpDataSourceFactory.createDataSource(request, GameShareCheckInfo.class).subscribe(
                new DataSourceSubscriber<GameShareCheckInfo>() {
                    @Override
                    protected void onSuccess(DataSourceResult<GameShareCheckInfo> dataSource) {
                        GameShareCheckInfo resp = dataSource.getResult();
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 1796, resp != null, resp);
                    }

                    @Override
                    protected void onFailure(DataSourceResult<GameShareCheckInfo> dataSource) {
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 1796, false, null);
                    }
                }, ExecutorProvider.getExecutor());
    }

    private static <T> T empty(Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

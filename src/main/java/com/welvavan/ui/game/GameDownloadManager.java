package com.welvavan.ui.game;

import android.content.Context;
import android.net.Uri;

import com.welvavan.AppPaths;
import com.welvavan.UiHelper;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.controller.record.cache.RecordCacheManager;
import com.welvavan.controller.stream.core.StreamConfig;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.ResourceState;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

/**
 * Starts game downloads. Each download is an order of the download engine (task id = app id),
 * fetched on a background thread into the apk folder and recorded, so the lists show its state.
 * ControllerEvents 513 (the order) announces a queued download, 518 (its url) a finished one and
 * 515 (its url) a failed one.
 */
public class GameDownloadManager {

    private static final String TAG = "GameDownloadManager";

    private final Context context;

    public GameDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Downloads the game's own file. A game without one gets a notice instead.
     */
    public void download(GameInfo info) {
        if (info.localurl == null || CollectionUtils.isEmpty(info.localurl.url)) {
            UiHelper.showToast(context, "暂无下载地址");
            return;
        }
        downloadByLink(info, info.localurl.url);
    }

    /**
     * Downloads the game from the given link. Nothing happens while the game is queued,
     * downloading or already downloaded.
     */
    public void downloadByLink(GameInfo info, String link) {
        String taskId = String.valueOf(info.appid);
        Order existing = StreamManager.getInstance().getOrder(taskId);
        if (existing != null && (existing.getState() == ResourceState.State.WAITING
                || existing.getState() == ResourceState.State.CONNECTING
                || existing.getState() == ResourceState.State.READING
                || existing.getState() == ResourceState.State.SUCCESS)) {
            return;
        }

        String name = Uri.parse(link).getLastPathSegment();
        File dir = new File(AppPaths.getApkDir());
        dir.mkdirs();
        File file = new File(dir, info.appid + "_" + (CollectionUtils.isEmpty(name) ? "download" : name));
        final Order order = new Order(taskId, link, file.getAbsolutePath());
        order.setState(ResourceState.State.WAITING);
        RecordCacheManager.getInstance().put(order);
        StreamManager.getInstance().getConfig().getRecorder().save(order);
        EventNotifyCenter.notifyEvent(ControllerEvents.class, 513, order);

        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetch(order);
            }
        });
    }

    private static void fetch(Order order) {
        StreamConfig config = StreamManager.getInstance().getConfig();
        // The reader appends, so a new download starts from an empty file.
        new File(order.getPath()).delete();
        order.setDownloaded(0);
        order.setState(ResourceState.State.CONNECTING);
        Response response = null;
        try {
            response = config.getHttpClient().open(order.getUrl(), 0);
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            order.setTotal(response.body().contentLength());
            order.setState(ResourceState.State.READING);
            config.getReader().read(response.body().byteStream(), order, config.getBufferSize());
            order.setState(ResourceState.State.SUCCESS);
        } catch (IOException e) {
            Logger.e(TAG, "download failed " + order.getUrl() + " " + e);
            order.setState(ResourceState.State.DOWNLOAD_ERROR);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        config.getRecorder().save(order);
        EventNotifyCenter.notifyEvent(ControllerEvents.class,
                order.getState() == ResourceState.State.SUCCESS ? 518 : 515, order.getUrl());
    }
}

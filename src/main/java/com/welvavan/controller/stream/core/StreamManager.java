package com.welvavan.controller.stream.core;

import com.welvavan.controller.ControllerEvents;
import com.welvavan.controller.record.cache.RecordCacheManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.DownloadEvents;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ProgressInfo;
import com.welvavan.logger.Logger;
import com.welvavan.resource.ResourceState;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

/**
 * The download engine. It starts from the orders its recorder kept in the database, so orders
 * of an earlier run are known again; they are held in {@link RecordCacheManager}. Orders run on
 * the config's thread count; a paused or failed order resumes from the bytes it has (a Range
 * request). Events: ControllerEvents 513 queued (order), 256 reading (url), 3858 refresh while
 * reading and on pause, 518 finished (url), 515 failed (url), 517 removed (url); DownloadEvents
 * 258 progress (url, path, ProgressInfo), 256 finished (url, path), 257 failed (url, path, error),
 * 259 removed (url, path).
 */
public class StreamManager {

    private static final String TAG = "StreamManager";
    private static final long PROGRESS_INTERVAL = 300;

    private static StreamManager instance;

    private final StreamConfig config;
    private final ExecutorService executor;
    /** The stream each running order reads; pause stops it, so that a resumed order has one reader. */
    private final Map<Order, ProgressStream> reading = new ConcurrentHashMap<>();

    private StreamManager(StreamConfig config) {
        this.config = config;
        this.executor = Executors.newFixedThreadPool(Math.max(1, config.getThreadCount()));
    }

    public static synchronized void init(StreamConfig config) {
        instance = new StreamManager(config);
        for (Order order : config.getRecorder().loadAll()) {
            // An order cut off by the end of the last run can only be resumed by hand.
            if (order.getState() == ResourceState.State.WAITING || order.getState() == ResourceState.State.CONNECTING
                    || order.getState() == ResourceState.State.READING) {
                order.setState(ResourceState.State.DOWNLOAD_PAUSE);
            }
            RecordCacheManager.getInstance().put(order);
        }
    }

    public static synchronized StreamManager getInstance() {
        return instance;
    }

    public StreamConfig getConfig() {
        return config;
    }

    /**
     * The order with this task id, or null when there is none.
     */
    public Order getOrder(String taskId) {
        return RecordCacheManager.getInstance().get(taskId);
    }

    /**
     * Queues the order (new, paused or failed) and fetches it in the background.
     */
    public void start(final Order order) {
        order.setState(ResourceState.State.WAITING);
        order.setError(0);
        RecordCacheManager.getInstance().put(order);
        config.getRecorder().save(order);
        EventNotifyCenter.notifyEvent(ControllerEvents.class, 513, order);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(order);
            }
        });
    }

    /**
     * Stops a queued or running order where it is; start resumes it.
     */
    public void pause(Order order) {
        order.setState(ResourceState.State.DOWNLOAD_PAUSE);
        ProgressStream stream = reading.remove(order);
        if (stream != null) {
            stream.stopped = true;
        }
        config.getRecorder().save(order);
        EventNotifyCenter.notifyEvent(ControllerEvents.class, 3858);
    }

    /**
     * Stops the order and forgets it; with deleteFile its file goes too. A null order (a record
     * without one) has nothing to remove.
     */
    public void removeOrder(Order order, boolean deleteFile) {
        if (order == null) {
            return;
        }
        order.setState(ResourceState.State.INIT);
        ProgressStream stream = reading.remove(order);
        if (stream != null) {
            stream.stopped = true;
        }
        RecordCacheManager.getInstance().remove(order.getTaskId());
        config.getRecorder().delete(order.getTaskId());
        if (deleteFile) {
            new File(order.getPath()).delete();
        }
        EventNotifyCenter.notifyEvent(ControllerEvents.class, 517, order.getUrl());
        EventNotifyCenter.notifyEvent(DownloadEvents.class, 259, order.getUrl(), order.getPath());
    }

    private void fetch(final Order order) {
        if (order.getState() != ResourceState.State.WAITING) {
            return;
        }
        File file = new File(order.getPath());
        file.getParentFile().mkdirs();
        long start = file.length() == order.getDownloaded() ? order.getDownloaded() : 0;
        order.setState(ResourceState.State.CONNECTING);
        Response response = null;
        try {
            response = config.getHttpClient().open(order.getUrl(), start);
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            if (response.code() != 206) {
                // the whole file comes again
                file.delete();
                start = 0;
            }
            order.setDownloaded(start);
            long length = response.body().contentLength();
            order.setTotal(length < 0 ? -1 : start + length);
            if (order.getState() != ResourceState.State.CONNECTING) {
                return;
            }
            order.setState(ResourceState.State.READING);
            ProgressStream stream = new ProgressStream(response.body().byteStream(), order);
            reading.put(order, stream);
            EventNotifyCenter.notifyEvent(ControllerEvents.class, 256, order.getUrl());
            config.getReader().read(stream, order, config.getBufferSize());
            reading.remove(order, stream);
            if (stream.stopped || order.getState() != ResourceState.State.READING) {
                return;
            }
            if (order.getTotal() >= 0 && file.length() != order.getTotal()) {
                throw new IOException("got " + file.length() + " of " + order.getTotal() + " bytes");
            }
            order.setState(ResourceState.State.SUCCESS);
        } catch (IOException e) {
            Logger.e(TAG, "download failed " + order.getUrl() + " " + e);
            if (order.getState() != ResourceState.State.CONNECTING && order.getState() != ResourceState.State.READING) {
                return;
            }
            order.setState(ResourceState.State.DOWNLOAD_ERROR);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        config.getRecorder().save(order);
        if (order.getState() == ResourceState.State.SUCCESS) {
            EventNotifyCenter.notifyEvent(ControllerEvents.class, 518, order.getUrl());
            EventNotifyCenter.notifyEvent(DownloadEvents.class, 256, order.getUrl(), order.getPath());
        } else {
            EventNotifyCenter.notifyEvent(ControllerEvents.class, 515, order.getUrl());
            EventNotifyCenter.notifyEvent(DownloadEvents.class, 257, order.getUrl(), order.getPath(), null);
        }
    }

    /**
     * Reports the order's progress as its bytes are read, at most every PROGRESS_INTERVAL ms.
     */
    private static class ProgressStream extends FilterInputStream {
        private final Order order;
        /** Set by pause: the bytes still in flight are dropped and the stream ends. */
        volatile boolean stopped;
        private long lastTime;
        private long lastBytes;

        ProgressStream(InputStream in, Order order) {
            super(in);
            this.order = order;
            lastBytes = order.getDownloaded();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (stopped) {
                return -1;
            }
            long now = System.currentTimeMillis();
            if (now - lastTime >= PROGRESS_INTERVAL) {
                long speed = lastTime == 0 ? 0 : (order.getDownloaded() - lastBytes) * 1000 / (now - lastTime);
                lastTime = now;
                lastBytes = order.getDownloaded();
                EventNotifyCenter.notifyEvent(DownloadEvents.class, 258, order.getUrl(), order.getPath(),
                        new ProgressInfo(order.getDownloaded(), order.getTotal(), speed));
                EventNotifyCenter.notifyEvent(ControllerEvents.class, 3858);
            }
            return n;
        }
    }
}

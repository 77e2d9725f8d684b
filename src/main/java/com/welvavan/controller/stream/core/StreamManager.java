package com.welvavan.controller.stream.core;

import com.welvavan.controller.record.cache.RecordCacheManager;
import com.welvavan.controller.stream.order.Order;

/**
 * The download engine. It starts from the orders its recorder kept in the database, so orders
 * of an earlier run are known again; they are held in {@link RecordCacheManager}.
 */
public class StreamManager {

    private static StreamManager instance;

    private final StreamConfig config;

    private StreamManager(StreamConfig config) {
        this.config = config;
    }

    public static synchronized void init(StreamConfig config) {
        instance = new StreamManager(config);
        for (Order order : config.getRecorder().loadAll()) {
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
}

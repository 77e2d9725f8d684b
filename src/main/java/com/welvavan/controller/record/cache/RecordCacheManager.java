package com.welvavan.controller.record.cache;

import com.welvavan.controller.stream.order.Order;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The download orders in memory, by task id. The engine reads order state from here rather than
 * from the database.
 */
public class RecordCacheManager {

    private static RecordCacheManager instance;

    private final ConcurrentMap<String, Order> orders = new ConcurrentHashMap<>();

    private RecordCacheManager() {
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new RecordCacheManager();
        }
    }

    public static synchronized RecordCacheManager getInstance() {
        return instance;
    }

    public Order get(String taskId) {
        return orders.get(taskId);
    }

    public void put(Order order) {
        orders.put(order.getTaskId(), order);
    }
}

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

    /**
     * Starts with no orders in memory; StreamManager.init then puts in the recorded ones.
     */
    public static synchronized void init() {
        instance = new RecordCacheManager();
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

    public void remove(String taskId) {
        orders.remove(taskId);
    }

    /**
     * Every order in memory.
     */
    public java.util.Collection<Order> getAll() {
        return orders.values();
    }
}

package com.welvavan.resource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs resource jobs, such as reading the resource records, one after the other on its own
 * background thread.
 */
public class ResourceLoader {

    private static ResourceLoader instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ResourceLoader() {
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
    }

    public static synchronized ResourceLoader getInstance() {
        return instance;
    }

    public void execute(Runnable job) {
        executor.execute(job);
    }
}

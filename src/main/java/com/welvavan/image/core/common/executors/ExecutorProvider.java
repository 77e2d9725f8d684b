package com.welvavan.image.core.common.executors;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background executors. getExecutor runs general background work such as data source
 * callbacks; getNetworkExecutor runs network requests. Both grow as needed and never run a task
 * on the calling thread.
 */
public class ExecutorProvider {
    private static final ExecutorService backgroundExecutor =
            Executors.newCachedThreadPool(new NamedThreadFactory("background"));
    private static final ExecutorService networkExecutor =
            Executors.newCachedThreadPool(new NamedThreadFactory("network"));

    public static Executor getExecutor() {
        return backgroundExecutor;
    }

    public static Executor getNetworkExecutor() {
        return networkExecutor;
    }

    /**
     * Names threads "background-1", "network-2" … and marks them daemon so that idle pools never
     * keep the process alive.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}

package com.welvavan.framework.base.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs app tasks (file writes, lookups) on a shared pool of background threads.
 */
public class AsyncExecutor {
    private static final AsyncExecutor instance = new AsyncExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "async-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private AsyncExecutor() {
    }

    public static AsyncExecutor getInstance() {
        return instance;
    }

    /**
     * The pool behind this executor, for callers that take a plain executor.
     */
    public static ExecutorService getExecutor() {
        return instance.executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs task in the background, then callback.onPostExecute on the main thread.
     */
    public void execute(final Runnable task, final AsyncCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPostExecute();
                        }
                    });
                }
            }
        });
    }

    /**
     * Told on the main thread when a task given to execute has finished.
     */
    public interface AsyncCallback {
        void onPostExecute();
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    /**
     * Runs task on a pool of its own, which the caller may shut down to stop it.
     */
    public ExecutorService executeInNewPool(Runnable task) {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(task);
        return pool;
    }

    /**
     * Drops task if it is still waiting to run.
     */
    public void remove(Runnable task) {
        ((java.util.concurrent.ThreadPoolExecutor) executor).remove(task);
    }
}

/*
 * start runs ImageLoader.loadBitmap on the given executor and hands the bitmap or the thrown
 * exception to finish. finish records the outcome and sets finished under the object's lock.
 * subscribers and executors are parallel lists kept at equal length, so index i of one pairs with
 * index i of the other. A subscriber gets onFailure when a cause was recorded and otherwise
 * onNewResult, even for a null bitmap. Each start call runs another load and calls finish again.
 */
package com.welvavan.image.core.datasource;

import android.graphics.Bitmap;
import android.net.Uri;

import com.welvavan.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * One image load through the {@link ImageLoader}. Subscribers get the outcome once it is
 * finished, on the executor each one gives; one that subscribes later gets it at once.
 */
public class ImageDataSource {
    private final Uri uri;
    private final List<ImageDataSubscriber> subscribers = new ArrayList<>();
    private final List<Executor> executors = new ArrayList<>();
    private boolean finished;
    private Bitmap result;
    private Throwable failureCause;

    public ImageDataSource(Uri uri) {
        this.uri = uri;
    }

    /**
     * Runs the load on the executor.
     */
    public void start(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable failure = null;
                // Only an Exception becomes the failure cause; any other Throwable escapes run,
                // and finish is not called.
                try {
                    bitmap = ImageLoader.getInstance().loadBitmap(uri);
                } catch (Exception e) {
                    failure = e;
                }
                finish(bitmap, failure);
            }
        });
    }

    public void subscribe(ImageDataSubscriber subscriber, Executor executor) {
        // The finished check and the add share the lock with finish, so no subscriber is added
        // after finish has copied the lists.
        synchronized (this) {
            if (!finished) {
                subscribers.add(subscriber);
                executors.add(executor);
                return;
            }
        }
        // Delivery happens outside the lock, on the subscriber's own executor.
        deliver(subscriber, executor);
    }

    public Uri getUri() {
        return uri;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    /**
     * The decoded image, null until finished or when the load failed.
     */
    public synchronized Bitmap getResult() {
        return result;
    }

    public synchronized Throwable getFailureCause() {
        return failureCause;
    }

    private void finish(Bitmap bitmap, Throwable failure) {
        List<ImageDataSubscriber> waiting;
        List<Executor> waitingExecutors;
        synchronized (this) {
            result = bitmap;
            failureCause = failure;
            finished = true;
            // The lists are copied and cleared inside the lock and delivered outside it, so
            // subscriber callbacks never run while the lock is held.
            waiting = new ArrayList<>(subscribers);
            waitingExecutors = new ArrayList<>(executors);
            subscribers.clear();
            executors.clear();
        }
        for (int i = 0; i < waiting.size(); i++) {
            deliver(waiting.get(i), waitingExecutors.get(i));
        }
    }

    private void deliver(final ImageDataSubscriber subscriber, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The cause is read through the synchronized getter because delivery runs on
                // another thread than finish.
                if (getFailureCause() != null) {
                    subscriber.onFailure(ImageDataSource.this);
                } else {
                    subscriber.onNewResult(ImageDataSource.this);
                }
            }
        });
    }
}

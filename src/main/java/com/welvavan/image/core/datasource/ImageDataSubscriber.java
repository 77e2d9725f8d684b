package com.welvavan.image.core.datasource;

/**
 * Receives the outcome of an {@link ImageDataSource}. The source calls onNewResult or onFailure on
 * the executor given to its subscribe call; subclasses implement onNewResultImpl and
 * onFailureImpl.
 */
public abstract class ImageDataSubscriber {

    public final void onNewResult(ImageDataSource dataSource) {
        onNewResultImpl(dataSource);
    }

    public final void onFailure(ImageDataSource dataSource) {
        onFailureImpl(dataSource);
    }

    protected abstract void onNewResultImpl(ImageDataSource dataSource);

    protected abstract void onFailureImpl(ImageDataSource dataSource);
}

package com.welvavan.framework.base.datasource;

/**
 * Receives the outcome of a data source. The source calls {@link #deliver} on the executor given
 * to its subscribe call; subclasses implement onSuccess and onFailure.
 */
public abstract class DataSourceSubscriber<T> {

    /**
     * Hands a finished request to onFailure when it carries a failure cause, otherwise to
     * onSuccess.
     */
    public final void deliver(DataSourceResult<T> result) {
        if (result.getFailureCause() != null) {
            onFailure(result);
        } else {
            onSuccess(result);
        }
    }

    protected abstract void onSuccess(DataSourceResult<T> dataSource);

    protected abstract void onFailure(DataSourceResult<T> dataSource);
}

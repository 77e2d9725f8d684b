package com.welvavan.framework.base.datasource;

/**
 * The outcome of one data source request: either the parsed result or the failure that stopped
 * it. A result of null with no failure is a finished request that returned nothing.
 */
public class DataSourceResult<T> {
    private final T result;
    private final Throwable failureCause;

    public DataSourceResult(T result, Throwable failureCause) {
        this.result = result;
        this.failureCause = failureCause;
    }

    public T getResult() {
        return result;
    }

    public Throwable getFailureCause() {
        return failureCause;
    }
}

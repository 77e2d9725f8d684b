package com.welvavan.http.base;

/**
 * Receives the outcome of an HttpRequestConfig request on the main thread. Override the methods
 * you need.
 */
public interface HttpCallback {

    default void onSuccess(HttpResponse response) {
    }

    default void onFailure(HttpResponse response) {
    }

    default void onCancel(HttpResponse response) {
    }
}

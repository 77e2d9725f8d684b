package com.welvavan.http.base;

/**
 * Receives the outcome of an HttpRequestConfig request on the main thread. Override the methods
 * you need.
 */
public abstract class HttpCallback {

    public void onSuccess(HttpResponse response) {
    }

    public void onFailure(HttpResponse response) {
    }

    public void onCancel(HttpResponse response) {
    }
}

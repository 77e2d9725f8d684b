package com.welvavan.http.request;

/**
 * HTTP method of a request.
 */
public enum Method {
    GET,
    POST
}

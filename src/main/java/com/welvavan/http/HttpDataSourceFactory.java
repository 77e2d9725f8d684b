package com.welvavan.http;

import com.welvavan.http.request.HttpRequest;

/**
 * Creates the data sources that run requests.
 */
public class HttpDataSourceFactory {

    /**
     * A source whose reply is parsed from JSON into resultClass.
     */
    public static <T> HttpDataSource<T> createDataSource(HttpRequest request, Class<T> resultClass) {
        return new HttpDataSource<T>(request, resultClass);
    }

    /**
     * A source whose reply is the body text.
     */
    public static StringDataSource createStringDataSource(HttpRequest request) {
        return new StringDataSource(request);
    }
}

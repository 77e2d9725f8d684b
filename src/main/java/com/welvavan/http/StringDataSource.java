package com.welvavan.http;

import com.welvavan.http.request.HttpRequest;

/**
 * Runs one HttpRequest and hands over the reply body as it is.
 */
public class StringDataSource extends HttpDataSource<String> {

    public StringDataSource(HttpRequest request) {
        super(request, String.class);
    }

    @Override
    protected String parse(String body) {
        return body;
    }
}

package com.welvavan.http;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP client for stream downloads: opens a GET on a file URL, from a byte offset when resuming.
 * Uses the shared client's settings.
 */
public class StreamHttpClient {

    /**
     * Opens url from byte offset start (0 for the whole file). The caller reads the body and
     * closes the response.
     */
    public Response open(String url, long start) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        return HttpManager.getClient().newCall(builder.build()).execute();
    }
}

/*
 * Keeps one shared OkHttp client and turns HttpRequests into OkHttp calls on it. init builds the
 * client from a Config (timeouts in seconds, optional DNS), and getClient hands it out, creating a
 * default one if init has not run. Both lock on the class, so they don't race on the static field.
 * execute maps the request through toOkHttpRequest and buildBody, runs it synchronously and
 * returns the body text, turning any non-2xx status into an IOException.
 */
package com.welvavan.http;

import com.welvavan.http.request.FilePart;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.request.Method;
import com.welvavan.http.request.MultiPart;
import com.welvavan.http.request.MultiPartRequest;
import com.welvavan.http.request.Parameter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the shared OkHttp client and runs HttpRequests with it.
 */
public class HttpManager {
    /**
     * Content type of every file part in a multipart body, whatever the file holds.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    /**
     * Null until init or getClient first runs; after that, every call made through getClient
     * shares this one client.
     */
    private static OkHttpClient client;

    /**
     * Builds the shared client from config. Called once at start-up.
     */
    public static synchronized void init(Config config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.writeTimeout, TimeUnit.SECONDS);
        // Without a DNS in the config, the builder keeps OkHttp's default resolver.
        if (config.dns != null) {
            builder.dns(config.dns);
        }
        // Replaces any client made earlier, including a default one that getClient created before
        // init ran; callers already holding the old client keep using it.
        client = builder.build();
    }

    /**
     * The shared client; a client with OkHttp's defaults when init has not run.
     */
    public static synchronized OkHttpClient getClient() {
        // Lazy fallback, so code that runs before init still gets a working client, but with
        // OkHttp's default timeouts rather than Config's 10 seconds.
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Runs the request on the calling thread and returns the response body as text. A reply
     * whose status is not 2xx throws IOException.
     */
    public static String execute(HttpRequest request) throws IOException {
        Response response = getClient().newCall(toOkHttpRequest(request)).execute();
        try {
            // The status check comes before the body is read, so an error page is never returned
            // as data; the message carries the code and URL, e.g. "HTTP 404 for " plus the built
            // URL.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.buildUrl());
            }
            return response.body().string();
        } finally {
            // Closing in finally releases the response whether the body was read or the exception
            // above was thrown.
            response.close();
        }
    }

    /**
     * GET sends only the URL. POST sends the parameters as a form, or, for a MultiPartRequest, the
     * parameters and parts as multipart/form-data.
     */
    static Request toOkHttpRequest(HttpRequest request) {
        Request.Builder builder = new Request.Builder()
                .url(request.buildUrl())
                .headers(request.getHeaders());
        // Any method other than POST leaves the builder at its default, GET, and sends no body.
        if (request.getMethod() == Method.POST) {
            builder.post(buildBody(request));
        }
        return builder.build();
    }

    private static RequestBody buildBody(HttpRequest request) {
        // A MultiPartRequest sends its plain parameters first, then its parts, all as form-data
        // fields.
        if (request instanceof MultiPartRequest) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Parameter parameter : request.getParameter()) {
                body.addFormDataPart(parameter.getKey(), parameter.getValue());
            }
            for (MultiPart part : ((MultiPartRequest) request).getMultiParts()) {
                // A file part is sent as the file's bytes with the octet-stream type, and its
                // value becomes the file name given in the part.
                if (part instanceof FilePart) {
                    body.addFormDataPart(part.getKey(), part.getValue(),
                            RequestBody.create(FILE_TYPE, ((FilePart) part).getFile()));
                } else {
                    // A text part with a null value is sent as an empty field.
                    body.addFormDataPart(part.getKey(), part.getValue() == null ? "" : part.getValue());
                }
            }
            return body.build();
        }
        // Every other POST is a URL-encoded form of the parameters, in list order.
        FormBody.Builder body = new FormBody.Builder();
        for (Parameter parameter : request.getParameter()) {
            body.add(parameter.getKey(), parameter.getValue());
        }
        return body.build();
    }

    /**
     * Client settings: timeouts in seconds and the DNS to resolve hosts with.
     */
    public static class Config {
        final long connectTimeout;
        final long readTimeout;
        final long writeTimeout;
        final Dns dns;

        private Config(Builder builder) {
            connectTimeout = builder.connectTimeout;
            readTimeout = builder.readTimeout;
            writeTimeout = builder.writeTimeout;
            dns = builder.dns;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            /**
             * Each timeout defaults to 10 seconds when setTimeouts is not called.
             */
            private long connectTimeout = 10;
            private long readTimeout = 10;
            private long writeTimeout = 10;
            private Dns dns;

            /**
             * Values are seconds, because init passes them with TimeUnit.SECONDS; in OkHttp, 0
             * means no timeout.
             */
            public Builder setTimeouts(long connect, long read, long write) {
                this.connectTimeout = connect;
                this.readTimeout = read;
                this.writeTimeout = write;
                return this;
            }

            /**
             * Null keeps OkHttp's own resolver; HttpDnsProvider.getDefault() is one value to pass.
             */
            public Builder setDns(Dns dns) {
                this.dns = dns;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}

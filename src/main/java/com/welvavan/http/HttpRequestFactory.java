package com.welvavan.http;

import com.welvavan.data.AccountManager;
import com.welvavan.http.request.HttpRequest;

/**
 * Starts request builders for a full URL. While a user is logged in, every request carries the
 * session key as the "_key" query item, which is how the servers know the user.
 */
public class HttpRequestFactory {
    private static final HttpRequestFactory instance = new HttpRequestFactory();

    public static HttpRequestFactory getInstance() {
        return instance;
    }

    /**
     * A GET builder for url; adding a body parameter turns it into POST.
     */
    public HttpRequest.Builder setPath(String url) {
        HttpRequest.Builder builder = HttpRequest.Builder.newBuilder().setPath(url);
        String token = AccountManager.getInstance().getToken();
        if (token != null) {
            builder.addQueryParam("_key", token);
        }
        return builder;
    }

    public Builder newBuilder(String url) {
        return new Builder(setPath(url));
    }

    /**
     * The same builder with shorter names: addParam adds a URL query item, addPostParam a body
     * parameter.
     */
    public static class Builder {
        private final HttpRequest.Builder builder;

        Builder(HttpRequest.Builder builder) {
            this.builder = builder;
        }

        public Builder addParam(String key, String value) {
            builder.addQueryParam(key, value);
            return this;
        }

        public Builder addPostParam(String key, String value) {
            builder.addParameterValue(key, value);
            return this;
        }

        public Builder asPost() {
            builder.usePost();
            return this;
        }

        public HttpRequest build() {
            return builder.build();
        }
    }
}

package com.welvavan.http.base;

import com.welvavan.http.HttpManager;
import com.welvavan.logger.Logger;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /**
     * Downloads url on the calling thread, with the given headers (may be null). Returns the body,
     * or null when the request fails or the reply is not 2xx.
     */
    public static byte[] download(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        try {
            Response response = HttpManager.getClient().newCall(builder.build()).execute();
            try {
                return response.isSuccessful() ? response.body().bytes() : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "download " + url + " failed " + e);
            return null;
        }
    }
}

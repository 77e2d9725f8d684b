package com.welvavan;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectionCloseInterceptor implements Interceptor {
    private static final String TAG = "OkHttpLoggingInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Only on API levels above HONEYCOMB_MR2 is the request rebuilt with a
        // "Connection: close" header set on it. On older levels the original request goes on
        // unchanged.
        if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            Request.Builder builder = request.newBuilder();
            builder.header("Connection", "close");
            request = builder.build();
        }
        return chain.proceed(request);
    }
}

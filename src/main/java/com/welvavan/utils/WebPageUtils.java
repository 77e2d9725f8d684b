package com.welvavan.utils;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.http.HttpManager;
import com.welvavan.http.request.Parameter;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetching web pages as text.
 */
public class WebPageUtils {

    /**
     * Fetches one page or API reply on the network executor and hands its text to
     * {@link #onPageLoaded(String)} on the main thread; a failed fetch hands over null.
     */
    public abstract static class WebPageTask {

        private static final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * GET of url.
         */
        protected void fetchPage(String url) {
            fetch(new Request.Builder().url(url).get().build());
        }

        /**
         * A call to an API at url made on behalf of the page at referer: method 1 POSTs the
         * parameters of {@link #getHeaders()} as a form, method 0 is a GET.
         */
        protected void fetchApi(String url, String referer, int method) {
            Request.Builder builder = new Request.Builder().url(url).header("Referer", referer);
            if (method == 1) {
                FormBody.Builder form = new FormBody.Builder();
                List<Parameter> params = getHeaders();
                if (params != null) {
                    for (Parameter param : params) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
                builder.post(form.build());
            } else {
                builder.get();
            }
            fetch(builder.build());
        }

        /**
         * The parameters sent with a POST from fetchApi; none by default.
         */
        protected List<Parameter> getHeaders() {
            return null;
        }

        /**
         * The fetched text, or null when the fetch failed. Runs on the main thread.
         */
        protected abstract void onPageLoaded(String strText);

        private void fetch(final Request request) {
            ExecutorProvider.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String text = null;
                    try {
                        Response response = HttpManager.getClient().newCall(request).execute();
                        try {
                            text = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                        } finally {
                            response.close();
                        }
                    } catch (IOException e) {
                        Logger.e("WebPageTask", "fetch %s failed: %s", request.url(), e);
                    }
                    final String result = text;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageLoaded(result);
                        }
                    });
                }
            });
        }
    }
}

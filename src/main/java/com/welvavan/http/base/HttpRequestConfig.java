package com.welvavan.http.base;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.request.Parameter;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the bbs-host requests that build their own URL and read the JSON reply themselves.
 * execute sends getUrl, as POST with the parameters from buildParameters when there are any,
 * otherwise as GET. The reply's "status" goes into the HttpResponse before handleResponse runs,
 * and the callback hears the outcome on the main thread.
 */
public abstract class HttpRequestConfig {
    private static final String TAG = "HttpRequestConfig";

    /**
     * The bbs host; ServerUrls sets it whenever it rebuilds the bbs URLs.
     */
    public static String HOST;

    protected static final String URL_SUFFIX = "/ANDROID/2.0";
    protected static final String ALT_URL_SUFFIX = "/ANDROID/2.1";

    /**
     * The bbs host at the time this request was made.
     */
    protected final String HTTP_HOST = HOST;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpCallback callback;
    private int requestType;

    public abstract String getUrl();

    public abstract void buildParameters(List<Parameter> nvps);

    public abstract void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException;

    /**
     * Called instead of handleResponse when the request or its JSON fails.
     */
    protected void handleFailure(HttpResponse response) {
    }

    /**
     * The request execute sends: getUrl with the parameters. A request with a file overrides it.
     */
    protected HttpRequest buildRequest(List<Parameter> parameters) {
        return HttpRequestFactory.getInstance().setPath(getUrl()).addParameters(parameters).build();
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    /**
     * A type of the caller's choosing, carried by the HttpResponse to tell requests apart.
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void execute() {
        List<Parameter> parameters = new ArrayList<Parameter>();
        buildParameters(parameters);
        HttpRequest request = buildRequest(parameters);
        HttpDataSourceFactory.createStringDataSource(request).subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                HttpResponse response = new HttpResponse();
                response.setRequestType(requestType);
                try {
                    JSONObject json = new JSONObject(dataSource.getResult());
                    response.setStatus(json.optInt("status"));
                    response.setMsg(json.optString("msg", null));
                    response.setErrorCode(json.optInt("code"));
                    handleResponse(response, json);
                } catch (JSONException e) {
                    Logger.e(TAG, "bad reply from " + getUrl() + ": " + e);
                    handleFailure(response);
                    notifyCallback(response, false);
                    return;
                }
                notifyCallback(response, true);
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                Logger.e(TAG, "request " + getUrl() + " failed: " + dataSource.getFailureCause());
                HttpResponse response = new HttpResponse();
                response.setRequestType(requestType);
                handleFailure(response);
                notifyCallback(response, false);
            }
        }, ExecutorProvider.getNetworkExecutor());
    }

    private void notifyCallback(final HttpResponse response, final boolean success) {
        final HttpCallback cb = callback;
        if (cb == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    cb.onSuccess(response);
                } else {
                    cb.onFailure(response);
                }
            }
        });
    }
}

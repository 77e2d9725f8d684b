package com.welvavan.http;

import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.http.request.HttpRequest;

import java.util.concurrent.Executor;

/**
 * Runs one HttpRequest and parses the JSON reply into T.
 */
public class HttpDataSource<T> {
    protected final HttpRequest request;
    private final Class<T> resultClass;

    public HttpDataSource(HttpRequest request, Class<T> resultClass) {
        this.request = request;
        this.resultClass = resultClass;
    }

    /**
     * Sends the request on executor and hands the outcome to subscriber on the same thread. A
     * network error, a non-2xx reply or a body that fails to parse reaches onFailure.
     */
    public void subscribe(final DataSourceSubscriber<T> subscriber, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DataSourceResult<T> result;
                try {
                    result = new DataSourceResult<T>(parse(HttpManager.execute(request)), null);
                } catch (Exception e) {
                    result = new DataSourceResult<T>(null, e);
                }
                subscriber.deliver(result);
            }
        });
    }

    protected T parse(String body) throws Exception {
        return JsonParser.fromJson(body, resultClass);
    }
}

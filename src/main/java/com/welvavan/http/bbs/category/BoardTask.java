/*
 * Runs one board request and reports it through a BaseResponse.Callback: onRequestStart right away
 * on the calling thread, then either fail or complete. Subclasses supply the request, the class
 * the JSON reply is parsed into and, through onReply, what to keep from it. One BaseResponse
 * carries the request type, status, code and message to every callback call of a run.
 */
package com.welvavan.http.bbs.category;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.base.BaseResponse;
import com.welvavan.module.SimpleBaseInfo;

import java.util.concurrent.Executor;

/**
 * A board request whose outcome goes to a BaseResponse.Callback on the main thread.
 */
abstract class BoardTask<T extends SimpleBaseInfo> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Runs each command by posting it to the main looper, so the subscriber below, and the
     * callback it calls, run on the main thread.
     */
    private static final Executor MAIN_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN.post(command);
        }
    };

    private int requestType;
    private BaseResponse.Callback callback;

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setCallback(BaseResponse.Callback callback) {
        this.callback = callback;
    }

    protected abstract HttpRequest buildRequest();

    protected abstract Class<T> replyClass();

    /** Keeps what the reply says; called before the callback hears of it. */
    protected void onReply(T reply) {
    }

    public void execute() {
        // The request type is copied here, so changing it after execute does not affect this run.
        final BaseResponse response = new BaseResponse();
        response.setRequestType(requestType);
        if (callback != null) {
            callback.onRequestStart(response);
        }
        HttpDataSourceFactory.createStringDataSource(buildRequest()).subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                T reply = null;
                try {
                    // A body that is not valid JSON for replyClass counts the same as no reply,
                    // and goes to onFailure.
                    reply = JsonParser.fromJson(dataSource.getResult(), replyClass());
                } catch (Exception e) {
                    reply = null;
                }
                if (reply == null) {
                    onFailure(dataSource);
                    return;
                }
                response.setStatus(reply.status);
                response.setErrorCode(reply.code);
                response.setErrorMessage(reply.msg);
                // onReply runs before onRequestComplete, so the callback can already read what the
                // subclass kept, such as SignInTask's flag.
                onReply(reply);
                if (callback != null) {
                    callback.onRequestComplete(response);
                }
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                if (callback != null) {
                    callback.onRequestFail(response);
                }
            }
        }, MAIN_EXECUTOR);
    }
}

package com.welvavan.http.base;

/**
 * Reply of a board task (SignInTask, SubscribeTask): the JSON status, the server's error code and
 * message, and the caller's request type that tells the tasks' replies apart.
 */
public class BaseResponse {
    private int requestType;
    private int status;
    private int errorCode;
    private String errorMessage;

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Told on the main thread when a task starts, fails (no reply) or completes (a reply, whatever
     * its status).
     */
    public interface Callback {
        void onRequestStart(BaseResponse response);

        void onRequestFail(BaseResponse response);

        void onRequestComplete(BaseResponse response);
    }
}

package com.welvavan.http.base;

/**
 * Reply of an HttpRequestConfig request: the JSON "status" and "msg", the object the request
 * built and the request's type.
 */
public class HttpResponse {
    private int status;
    private Object data;
    private int requestType;
    private String msg;
    /** The reply's "code", which tells failures apart (such as 106, a wrong captcha). */
    private int errorCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The type the caller gave the request with setRequestType, to tell its requests apart.
     */
    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /**
     * The reply's "msg", the server's message.
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}

package com.welvavan.http.base;

/**
 * Reply of an HttpRequestConfig request: the JSON "status" and the object the request built.
 */
public class HttpResponse {
    private int status;
    private Object data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

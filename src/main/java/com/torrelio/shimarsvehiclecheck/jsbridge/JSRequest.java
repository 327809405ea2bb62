package com.torrelio.shimarsvehiclecheck.jsbridge;

/**
 * One call from the page: the function's method name, its params (any JSON value), and the id
 * that the answer carries back.
 */
public class JSRequest {
    private String method;
    private Object params;
    private int requestId;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}

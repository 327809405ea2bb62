/*
 * Base class for one operation the page can call. It holds the method name the bridge routes by,
 * the class that params are converted to, and the Worker that computes the answer.
 */
package com.torrelio.shimarsvehiclecheck.jsbridge;

import java.util.concurrent.Callable;

public abstract class JSFunction<Request, Response> {
    protected String method;
    protected Class<Request> requestClass;
    protected Worker<Request, Response> worker;

    public String getMethod() {
        return method;
    }
    public Class<Request> getRequestClass() {
        return requestClass;
    }

    public Worker<Request, Response> getWorker() {
        return worker;
    }

    public JSFunction() {
        // init runs from this base constructor, before the subclass's own field initializers.
        // Subclasses therefore only assign method, requestClass and worker there and read their
        // other fields later, inside call.
        init();
    }

    public JSFunction(String method, Class<Request> cls, Worker<Request, Response> worker) {
        this.method = method;
        this.requestClass = cls;
        this.worker = worker;
    }

    protected abstract void init();

    public static abstract class Worker<Request, Response> implements Callable<Response> {
        /**
         * For requests with params, the bridge sets this just before calling call, while holding
         * the function's lock.
         */
        public Request request;

        @Override
        public abstract Response call() throws Exception;
    }
}

/*
 * Receives JSON requests from page script through the WebView JavaScript interface and routes each
 * one, by method name, to a registered JSFunction. The function's worker runs on a background
 * pool, and the answer or the exception message goes back through the registered Callback under
 * the request's id. Functions and the callback must be registered before requests arrive, because
 * request returns at once and answers later.
 */
package com.torrelio.shimarsvehiclecheck.jsbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson2.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JSBridge {
    private static final String TAG = JSBridge.class.getSimpleName();

    /**
     * Up to ten workers run at once. A worker waiting for the user, such as a picture worker,
     * holds one thread for the whole wait.
     */
    private ExecutorService executorService = Executors.newScheduledThreadPool(10);

    /**
     * Keyed by each function's method name. Registering a second function with the same name
     * replaces the first.
     */
    private Map<String, JSFunction> functions = new HashMap<>();

    public interface Callback {
        void callback(int requestId, Object data);

        void exception(int requestId, Object data);
    }

    private Callback callback;

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    public void registerFunction(JSFunction function) {
        functions.put(function.getMethod(), function);
    }

    @JavascriptInterface
    public void request(String requestBody) {
        JSRequest request = JSON.parseObject(requestBody, JSRequest.class);
        if (request != null) {
            String method = request.getMethod();
            if (functions.containsKey(method)) {
                JSFunction function = functions.get(method);
                // fastjson converts params to the function's request class. When params are
                // absent, param stays null, so the worker is called without taking the function's
                // lock and without setting its request.
                Object param = request.getParams() == null ? null
                        : JSON.to(function.getRequestClass(), request.getParams());
                Log.d(TAG, "hit jsBridge " + method + " params: " + request.getParams());

                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object ret;
                            if (param == null) {
                                ret = function.getWorker().call();
                            } else {
                                // A worker holds one request, so a call with params keeps the
                                // function until it has answered; a later call cannot replace
                                // its request or take its answer.
                                synchronized (function) {
                                    function.getWorker().request = param;
                                    ret = function.getWorker().call();
                                }
                            }
                            // Both answers and failures carry the page's request id so the page
                            // can match them to its calls.
                            callback.callback(request.getRequestId(), ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.exception(request.getRequestId(), e.getMessage());
                        }
                    }
                });
            } else {
                // An unknown method is only logged, and the page receives no answer for that id.
                Log.e(TAG, "request method not registered!!! method: " + method);
            }
        } else {
            Log.e(TAG, "request cannot be cast to JSON!!!");
            Log.e(TAG, "request content: " + requestBody);
        }
    }
}

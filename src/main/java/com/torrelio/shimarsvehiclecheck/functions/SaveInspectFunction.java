/*
 * Saves inspection data for the saveInspect bridge call by passing the request Map to
 * Callback.saveInspect on a separate thread. The worker then blocks until setResult returns a
 * string or setException reports an error to rethrow. lock guards result and e and is the
 * wait/notify point between the two sides.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaveInspectFunction extends JSFunction<Map, String> {

    public interface Callback {
        void saveInspect(Map data);
    }

    private final Object lock = new Object();
    private String result = null;
    private Exception e = null;

    public void setResult(String result) {
        synchronized (lock) {
            this.result = result;
            // Clearing e keeps an earlier failure from being rethrown after a later save.
            this.e = null;
            lock.notifyAll();
        }
    }

    public void setException(Exception e) {
        synchronized (lock) {
            this.e = e;
            lock.notifyAll();
        }
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void init() {
        method = "saveInspect";
        requestClass = Map.class;
        worker = new Worker<Map, String>() {
            @Override
            public String call() throws Exception {
                synchronized (lock) {
                    // With no callback set, nothing is submitted, but the worker still waits. It
                    // then returns only after some other code calls setResult or setException.
                    if (callback != null) {
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(() -> {
                            callback.saveInspect(request);
                        });
                        executorService.shutdown();
                    }
                    // The submitted save cannot report back until this wait releases lock.
                    lock.wait();
                    if (e != null) {
                        // A failed save reported through setException is rethrown to the caller.
                        throw e;
                    }
                    return result;
                }
            }
        };
    }
}

/*
 * Answers the getAppVersion bridge call by asking a Callback for the version string and blocking
 * until setResult supplies it. The request string is not read. The worker submits the callback
 * from inside the synchronized block, and lock.wait() then frees the monitor for setResult.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppVersionFunction extends JSFunction<String, String> {

    public interface Callback {
        void getAppVersion();
    }

    private final Object lock = new Object();
    private String result = null;

    public void setResult(String result) {
        synchronized (lock) {
            this.result = result;
            lock.notifyAll();
        }
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void init() {
        method = "getAppVersion";
        requestClass = String.class;
        worker = new Worker<String, String>() {
            @Override
            public String call() throws Exception {
                synchronized (lock) {
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(() -> {
                        callback.getAppVersion();
                    });
                    // Shutting down right after submit lets the executor's single thread end once
                    // callback.getAppVersion() returns.
                    executorService.shutdown();
                    lock.wait();
                    return result;
                }
            }
        };
    }
}

/*
 * Serves the checkAppInstalled bridge call by handing the check to a Callback and blocking the
 * calling thread until setResult delivers the answer. The worker holds lock while it submits
 * callback.checkAppInstalled() to a one-shot executor, then waits on lock. setResult needs the
 * same monitor, so its notifyAll can run only after wait has released it.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppCheckInstallFunction extends JSFunction<String, Boolean> {

    public interface Callback {
        void checkAppInstalled();
    }

    private final Object lock = new Object();
    private Boolean result = null;

    public void setResult(boolean result) {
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
        method = "checkAppInstalled";
        requestClass = String.class;
        worker = new Worker<String, Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (lock) {
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(() -> {
                        callback.checkAppInstalled();
                    });
                    executorService.shutdown();
                    lock.wait();
                    return result;
                }
            }
        };
    }
}

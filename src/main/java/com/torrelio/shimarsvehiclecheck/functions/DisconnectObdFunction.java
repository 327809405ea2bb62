/*
 * Serves the disconnectObd bridge call by running Callback.disconnectObd() on its own thread and
 * waiting on lock until setResult hands back a Boolean. The worker resets result, submits the
 * callback while holding lock, and then waits, which releases the monitor for the notifying side.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DisconnectObdFunction extends JSFunction<Void, Boolean> {

    public interface Callback {
        void disconnectObd();
    }

    private final Object lock = new Object();
    private Boolean result = null;

    public void setResult(Boolean result) {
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
        method = "disconnectObd";
        requestClass = Void.class;
        worker = new Worker<Void, Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (lock) {
                    result = null;
                }
                synchronized (lock) {
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(() -> {
                        callback.disconnectObd();
                    });
                    // shutdown accepts no further tasks but still runs the one already submitted,
                    // then lets the thread exit.
                    executorService.shutdown();
                    lock.wait();
                    return result;
                }
            }
        };
    }
}

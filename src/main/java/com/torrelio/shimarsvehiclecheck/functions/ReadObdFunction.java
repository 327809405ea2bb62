/*
 * Serves the readObd bridge call. It triggers Callback.readObd() on a one-shot executor and waits
 * on lock until setResult supplies the list of strings that were read. The worker resets result,
 * holds lock across the submit, and then waits, so a setResult made from the callback can proceed
 * only once the worker is already waiting.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadObdFunction extends JSFunction<Void, List<String>> {

    public interface Callback {
        void readObd();
    }

    private final Object lock = new Object();
    private List<String> result = null;
    private Exception e = null;

    public void setResult(List<String> result) {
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
        method = "readObd";
        requestClass = Void.class;
        worker = new Worker<Void, List<String>>() {
            @Override
            public List<String> call() throws Exception {
                synchronized (lock) {
                    result = null;
                }
                synchronized (lock) {
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(() -> {
                        callback.readObd();
                    });
                    executorService.shutdown();
                    lock.wait();
                    // The list is returned exactly as setResult stored it, including null if that
                    // is what was passed in.
                    return result;
                }
            }
        };
    }
}

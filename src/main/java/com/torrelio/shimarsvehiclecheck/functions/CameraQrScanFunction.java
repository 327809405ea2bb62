/*
 * Runs a camera QR scan for the cameraQrScan bridge call and returns the decoded strings, or
 * rethrows a reported failure, once the scanning side answers. Callback.startScan() is launched
 * from a single-use executor while the worker holds lock. The worker then waits until setResult or
 * setException notifies it.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraQrScanFunction extends JSFunction<Void, List<String>> {

    public interface Callback {
        void startScan();
    }

    private final Object lock = new Object();
    private List<String> result = null;
    private Exception e = null;

    public void setResult(List<String> result) {
        synchronized (lock) {
            // Resetting e means an error from an earlier scan is not rethrown alongside this
            // result.
            this.e = null;
            this.result = result;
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
        method = "cameraQrScan";
        requestClass = Void.class;
        worker = new Worker<Void, List<String>>() {
            @Override
            public List<String> call() throws Exception {
                synchronized (lock) {
                    // Clears the list left by an earlier scan before a new one starts.
                    result = null;
                }
                synchronized (lock) {
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(() -> {
                        callback.startScan();
                    });
                    executorService.shutdown();
                    lock.wait();
                    // setException wakes the worker with e set, and the failure then propagates
                    // out of call().
                    if (e != null) {
                        throw e;
                    }
                    return result;
                }
            }
        };
    }
}

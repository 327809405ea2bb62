/*
 * Carries out the downloadImage bridge call. It passes the DownloadImageData request to
 * Callback.doDownload on a one-shot executor and blocks until the downloader reports a list of
 * strings through setResult or a failure through setException. lock guards result and e and serves
 * as the wait/notify point between the worker and the reporting side.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.data.DownloadImageData;
import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadImageFunction extends JSFunction<DownloadImageData, List<String>> {

    public interface Callback {
        void doDownload(DownloadImageData data);
    }

    private final Object lock = new Object();
    private List<String> result = null;
    private Exception e = null;

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setResult(List<String> result) {
        synchronized (lock) {
            this.result = result;
            // Clearing e here means a success reported after an earlier failure is returned rather
            // than rethrown.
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

    @Override
    protected void init() {
        method = "downloadImage";
        requestClass = DownloadImageData.class;
        worker = new Worker<DownloadImageData, List<String>>() {
            @Override
            public List<String> call() throws Exception {
                synchronized (lock) {
                    result = null;
                }
                synchronized (lock) {
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(() -> {
                        // The request object reaches doDownload unchanged. The lambda reads it
                        // when the executor thread runs.
                        callback.doDownload(request);
                    });
                    executorService.shutdown();
                    lock.wait();
                    // A reported exception takes priority over any list and is thrown from call().
                    if (e != null) {
                        throw e;
                    }
                    return result;
                }
            }
        };
    }
}

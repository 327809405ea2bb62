/*
 * Decodes QR codes from an image for the imageQrScan2 bridge call. The JSON request string is
 * parsed for its "path" value, Callback.startDecode(path) runs on a single-use executor, and the
 * worker waits on lock until setResult returns the decoded strings or setException supplies a
 * failure to rethrow.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageQrScan2Function extends JSFunction<String, List<String>> {

    public interface Callback {
        void startDecode(String pic);
    }

    private final Object lock = new Object();
    private List<String> result = null;
    private Exception e = null;

    public void setResult(List<String> result) {
        synchronized (lock) {
            this.result = result;
            e = null;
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
        method = "imageQrScan2";
        requestClass = String.class;
        worker = new Worker<String, List<String>>() {
            @Override
            public List<String> call() throws Exception {
                synchronized (lock) {
                    result = null;
                }
                // Parsing happens outside the lock and before the callback starts. A request that
                // is not a JSON object fails here with a ClassCastException, and the decoder is
                // never invoked.
                JSONObject json = (JSONObject) JSON.parse(request);
                String path = json.getString("path");
                synchronized (lock) {
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(() -> {
                        // path is captured into the lambda, so the executor thread sees the value
                        // read above.
                        callback.startDecode(path);
                    });
                    executorService.shutdown();
                    lock.wait();
                    // An error set through setException is rethrown in place of a result.
                    if (e != null) {
                        throw e;
                    }
                    return result;
                }
            }
        };
    }
}

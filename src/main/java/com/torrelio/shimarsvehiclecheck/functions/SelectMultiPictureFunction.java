/*
 * Lets the web side request several pictures through the selectMultiPicture bridge call. The JSON
 * request is parsed for "number", Callback.selectMultiPicture(number) runs on a one-shot executor,
 * and the worker waits on lock until setResult hands back the chosen picture strings.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectMultiPictureFunction extends JSFunction<String, List<String>> {

    public interface Callback {
        void selectMultiPicture(int number);
    }

    private final Object lock = new Object();
    private List<String> result = null;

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
        method = "selectMultiPicture";
        requestClass = String.class;
        worker = new Worker<String, List<String>>() {
            @Override
            public List<String> call() throws Exception {
                JSONObject json = (JSONObject) JSON.parse(request);
                // getInteger yields an Integer that is unboxed into an int. If it yields null, a
                // NullPointerException is thrown before any callback runs.
                int number = json.getInteger("number");
                synchronized (lock) {
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(() -> {
                        callback.selectMultiPicture(number);
                    });
                    executorService.shutdown();
                    // Waiting releases lock so setResult can store the selection and notify this
                    // thread.
                    lock.wait();
                    return result;
                }
            }
        };
    }
}

/*
 * Lets the page ask native code to pick pictures and wait for the chosen list. The worker asks the
 * registered callback to start the selection on a separate thread, then blocks its bridge thread
 * until setResult hands back the list.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectPictureFunction extends JSFunction<Void, List<String>> {

    public interface Callback {
        void selectPicture();
    }

    private final Object lock = new Object();

    private List<String> result = null;

    private Callback callback;


    public void setResult(List<String> result) {
        synchronized (lock) {
            this.result = result;
            lock.notifyAll();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void init() {
        method = "selectPicture";
        requestClass = Void.class;
        worker = new Worker<Void, List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // A new single-thread executor is created for each call, and shutdown lets its
                // thread end once selectPicture returns.
                ExecutorService executorService = Executors.newSingleThreadExecutor();

                // Block until setResult delivers the selected pictures
                synchronized (lock) {
                    // The task is submitted while the lock is held. A setResult made from
                    // selectPicture, or soon after it, cannot take the lock until wait releases
                    // it, so notifyAll always comes after the worker is waiting.
                    executorService.submit(() -> callback.selectPicture());
                    executorService.shutdown();
                    lock.wait();
                    return result;
                }
            }
        };
    }
}

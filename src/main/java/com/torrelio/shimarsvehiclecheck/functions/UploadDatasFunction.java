/*
 * Answers the page's uploadDatas call by passing the request map, already converted by the bridge,
 * to the registered callback.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

import java.util.Map;

public class UploadDatasFunction extends JSFunction<Map, Boolean>  {

    public interface Callback {
        void doUpload(Map datas);
    }

    private final Object lock = new Object();


    private Callback callback;


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void init() {
        method = "uploadDatas";
        requestClass = Map.class;
        worker = new Worker<Map, Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // With no callback set, the map goes nowhere and the answer is still true, so the
                // answer never reports whether an upload happened.
                if (callback != null) {
                    callback.doUpload(request);
                }
                return true;
            }
        };

    }
}

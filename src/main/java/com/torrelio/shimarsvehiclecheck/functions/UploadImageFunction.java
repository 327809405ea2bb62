/*
 * Answers the page's uploadImage call by passing the converted UploadImageData to the registered
 * callback and returning that callback's boolean to the page.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.data.UploadImageData;
import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

public class UploadImageFunction extends JSFunction<UploadImageData, Boolean> {

    public interface Callback {
        boolean doUploadImage(UploadImageData data);
    }

    private final Object lock = new Object();

    private Callback callback;


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void init() {
        method = "uploadImage";
        requestClass = UploadImageData.class;
        worker = new Worker<UploadImageData, Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Unlike the map uploads, the answer is the callback's own result, and false when
                // no callback has been set.
                if (callback != null) {
                    return callback.doUploadImage(request);
                } else {
                    return false;
                }

            }
        };

    }
}

/*
 * Answers the page's uploadImageV2 call by passing the converted UploadImageDataV2 to the
 * registered callback and returning that callback's boolean to the page.
 */
package com.torrelio.shimarsvehiclecheck.functions;

import com.torrelio.shimarsvehiclecheck.data.UploadImageDataV2;
import com.torrelio.shimarsvehiclecheck.jsbridge.JSFunction;

public class UploadImageV2Function extends JSFunction<UploadImageDataV2, Boolean> {

    public interface Callback {
        boolean doUploadImage(UploadImageDataV2 data);
    }

    private final Object lock = new Object();

    private Callback callback;


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void init() {
        method = "uploadImageV2";
        requestClass = UploadImageDataV2.class;
        worker = new Worker<UploadImageDataV2, Boolean>() {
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

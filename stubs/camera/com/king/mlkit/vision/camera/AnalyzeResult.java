/*
 * Stand-in for the camera scanning library (not served at the API the app calls), members the app
 * calls only. The camera itself is not rebuilt: the frames a camera would deliver come as bitmaps
 * handed to CameraScan.onFrame.
 */
package com.king.mlkit.vision.camera;

import android.graphics.Bitmap;

public class AnalyzeResult<T> {
    private final Bitmap bitmap;
    private final T result;

    public AnalyzeResult(Bitmap bitmap, T result) {
        this.bitmap = bitmap;
        this.result = result;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public T getResult() {
        return result;
    }
}

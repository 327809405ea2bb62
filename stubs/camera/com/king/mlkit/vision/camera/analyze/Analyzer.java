/*
 * Stand-in for the camera scanning library (not served at the API the app calls), members the app
 * calls only. The camera itself is not rebuilt: the frames a camera would deliver come as bitmaps
 * handed to CameraScan.onFrame.
 */
package com.king.mlkit.vision.camera.analyze;

import android.graphics.Bitmap;

import com.king.mlkit.vision.camera.AnalyzeResult;

public interface Analyzer<T> {
    void analyze(Bitmap frame, OnAnalyzeListener<AnalyzeResult<T>> listener);

    interface OnAnalyzeListener<R> {
        void onSuccess(R result);

        void onFailure();
    }
}

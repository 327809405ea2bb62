/*
 * Stand-in for the camera scanning library (not served at the API the app calls), members the app
 * calls only. The camera itself is not rebuilt: the frames a camera would deliver come as bitmaps
 * handed to CameraScan.onFrame.
 */
package com.king.mlkit.vision.camera;

import android.graphics.Bitmap;

import com.king.mlkit.vision.camera.analyze.Analyzer;

public class CameraScan<T> {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    public interface OnScanResultCallback<T> {
        void onScanResultCallback(AnalyzeResult<T> result);

        void onScanResultFailure();
    }

    private Analyzer<T> analyzer;
    private OnScanResultCallback<T> callback;
    private boolean analyzeImage = true;
    private boolean playBeep;
    private boolean vibrate;

    public CameraScan<T> setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CameraScan<T> setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CameraScan<T> setAnalyzeImage(boolean analyzeImage) {
        this.analyzeImage = analyzeImage;
        return this;
    }

    public CameraScan<T> setAnalyzer(Analyzer<T> analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    public CameraScan<T> setOnScanResultCallback(OnScanResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * A frame from the camera: analysed while analysing is on, and the result or the failure
     * goes to the callback.
     */
    public void onFrame(Bitmap frame) {
        if (!analyzeImage || analyzer == null) {
            return;
        }
        analyzer.analyze(frame, new Analyzer.OnAnalyzeListener<AnalyzeResult<T>>() {
            @Override
            public void onSuccess(AnalyzeResult<T> result) {
                callback.onScanResultCallback(result);
            }

            @Override
            public void onFailure() {
                callback.onScanResultFailure();
            }
        });
    }
}

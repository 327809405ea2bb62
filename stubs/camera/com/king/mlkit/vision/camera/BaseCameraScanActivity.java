/*
 * Stand-in for the camera scanning library (not served at the API the app calls), members the app
 * calls only. The camera itself is not rebuilt: the frames a camera would deliver come as bitmaps
 * handed to CameraScan.onFrame.
 */
package com.king.mlkit.vision.camera;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.king.mlkit.vision.camera.analyze.Analyzer;

public abstract class BaseCameraScanActivity<T> extends AppCompatActivity implements CameraScan.OnScanResultCallback<T> {
    private CameraScan<T> cameraScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initCameraScan(new CameraScan<>());
    }

    public abstract int getLayoutId();

    public void initCameraScan(@NonNull CameraScan<T> cameraScan) {
        this.cameraScan = cameraScan;
        cameraScan.setAnalyzer(createAnalyzer()).setOnScanResultCallback(this);
    }

    public abstract Analyzer<T> createAnalyzer();

    public CameraScan<T> getCameraScan() {
        return cameraScan;
    }

    @Override
    public void onScanResultFailure() {
    }
}

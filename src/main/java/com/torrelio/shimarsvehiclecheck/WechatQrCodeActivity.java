/*
 * Full-screen camera scanner that looks only for QR codes and hands every code found in the first
 * matching frame back to the caller. The base activity drives the camera and analyzer. This class
 * picks the layout, turns on beep and vibration, and returns the decoded texts as a String array
 * extra under CameraScan.SCAN_RESULT with RESULT_OK.
 */
package com.torrelio.shimarsvehiclecheck;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.king.mlkit.vision.barcode.analyze.BarcodeScanningAnalyzer;
import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.BaseCameraScanActivity;
import com.king.mlkit.vision.camera.CameraScan;
import com.king.mlkit.vision.camera.analyze.Analyzer;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class WechatQrCodeActivity extends BaseCameraScanActivity<List<Barcode>> {

    @Override
    public int getLayoutId() {
        return R.layout.activity_wechat_qr_code;
    }

    @Override
    public void initCameraScan(@NonNull CameraScan<List<Barcode>> cameraScan) {
        super.initCameraScan(cameraScan);
        cameraScan.setPlayBeep(true).setVibrate(true);
    }

    @Override
    public Analyzer<List<Barcode>> createAnalyzer() {
        return new BarcodeScanningAnalyzer(Barcode.FORMAT_QR_CODE);
    }

    @Override
    public void onScanResultCallback(@NonNull AnalyzeResult<List<Barcode>> result) {
        // Analysis is turned off first so no further frames deliver results while the activity
        // closes.
        getCameraScan().setAnalyzeImage(false);
        List<Barcode> barcodes = result.getResult();
        String[] qrcodes = new String[barcodes.size()];
        for ( int i = 0; i < barcodes.size(); i++ ) {
            // Raw bytes are decoded as UTF-8, and the array keeps the order in which the analyzer
            // listed the codes.
            qrcodes[i] = new String(barcodes.get(i).getRawBytes(), StandardCharsets.UTF_8);
            Log.d("wechatQRCode", "------> " + qrcodes[i]);
        }
        Intent intent = new Intent();
        intent.putExtra(CameraScan.SCAN_RESULT, qrcodes);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onScanResultFailure() {
        super.onScanResultFailure();
    }
}

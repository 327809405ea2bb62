/*
 * Stand-in for the camera scanning library (not served at the API the app calls), members the app
 * calls only. The camera itself is not rebuilt: the frames a camera would deliver come as bitmaps
 * handed to CameraScan.onFrame.
 */
package com.king.mlkit.vision.barcode.analyze;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.analyze.Analyzer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Finds every QR code in the frame with ZXing. Decoding as ISO-8859-1 keeps one char a byte, so
 * getRawBytes gives the payload bytes as they stand in the symbol.
 */
public class BarcodeScanningAnalyzer implements Analyzer<List<Barcode>> {
    private final int format;

    /**
     * Only stored in each Barcode: ZXing reads QR codes whatever format is passed, unlike the
     * library, where ML Kit scans for the formats asked for.
     */
    public BarcodeScanningAnalyzer(int format) {
        this.format = format;
    }

    @Override
    public void analyze(Bitmap frame, OnAnalyzeListener<AnalyzeResult<List<Barcode>>> listener) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        List<Barcode> barcodes = new ArrayList<>();
        try {
            Result[] results = new QRCodeMultiReader().decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            for (Result result : results) {
                barcodes.add(new Barcode(new Source(format, result.getText().getBytes(StandardCharsets.ISO_8859_1))));
            }
        } catch (NotFoundException ignored) {
        }
        if (barcodes.isEmpty()) {
            listener.onFailure();
        } else {
            listener.onSuccess(new AnalyzeResult<>(frame, barcodes));
        }
    }

    private static class Source implements BarcodeSource {
        private final int format;
        private final byte[] rawBytes;

        Source(int format, byte[] rawBytes) {
            this.format = format;
            this.rawBytes = rawBytes;
        }

        @Override public int getFormat() { return format; }
        /**
         * Always TYPE_TEXT, with null for each typed getter, unlike ML Kit, which sets the type
         * from the content, such as a URL or Wi-Fi settings.
         */
        @Override public int getValueType() { return Barcode.TYPE_TEXT; }
        @Override public Rect getBoundingBox() { return null; }
        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
        @Override public String getDisplayValue() { return getRawValue(); }
        @Override public String getRawValue() { return new String(rawBytes, StandardCharsets.UTF_8); }
        @Override public byte[] getRawBytes() { return rawBytes; }
        @Override public Point[] getCornerPoints() { return null; }
    }
}

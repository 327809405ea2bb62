/*
 * Reads QR codes from camera frames, decodes each one's raw bytes as Shift_JIS, and gathers the
 * distinct texts in a map that lasts across frames until rescan clears it. Each frame then either
 * sorts the texts into five slots by how they split on "/" and parses the joined slots with
 * sortBarcode2, or, when a text in the frame starts with "K/" in any case, tries each text with
 * the smart parsers. Once both finished flags are set, the JSON list is returned under
 * CameraScan.SCAN_RESULT with RESULT_OK.
 */
package com.torrelio.shimarsvehiclecheck;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.king.mlkit.vision.barcode.analyze.BarcodeScanningAnalyzer;
import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.BaseCameraScanActivity;
import com.king.mlkit.vision.camera.CameraScan;
import com.king.mlkit.vision.camera.analyze.Analyzer;
import com.torrelio.shimarsvehiclecheck.data.QrCode2;
import com.torrelio.shimarsvehiclecheck.data.QrCode3;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiQrCodeActivity extends BaseCameraScanActivity<List<Barcode>> {
    /**
     * Keyed by decoded text, so a code seen in many frames is kept once; a later sighting replaces
     * the stored Barcode.
     */
    private Map<String, Barcode> map = null;
    private TextView qrText;
    /**
     * Index 0 marks a parsed QrCode2 and index 1 a parsed QrCode3; both must be true before the
     * result is returned.
     */
    private boolean[] finished = new boolean[]{false, false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qrText = findViewById(R.id.qr);

        // Rescan resets both flags and the map, so texts from earlier frames no longer take part
        // in parsing.
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            Log.d("wechatQRCode", "<---重新扫描---> ");
            finished[0] = false;
            finished[1] = false;
            qrText.setText("");
            map.clear();
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());

        map = new HashMap<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_multi_qr_code;
    }

    @Override
    public void initCameraScan(CameraScan<List<Barcode>> cameraScan) {
        super.initCameraScan(cameraScan);
        cameraScan.setPlayBeep(true).setVibrate(true);
    }

    @Override
    public Analyzer<List<Barcode>> createAnalyzer() {
        // Only QR-format barcodes are detected, so each result list holds QR codes only.
        return new BarcodeScanningAnalyzer(Barcode.FORMAT_QR_CODE);
    }

    @Override
    public void onScanResultCallback(AnalyzeResult<List<Barcode>> result) {
        List<Barcode> frameBarcodes = result.getResult();

        String[] qrcodes = new String[frameBarcodes.size()];
        boolean isSmart = false; // 是否是智能扫码-多个二维码扫码位置不定

        // Smart mode is chosen per frame: one "K/" text in this frame is enough, and texts
        // gathered in earlier frames are not checked; "k/12" also counts, since the text is
        // upper-cased first.
        for (int i = 0; i < frameBarcodes.size(); i++) {
            String s = new String(frameBarcodes.get(i).getRawBytes(), Charset.forName("Shift_JIS"));
            if (!s.toUpperCase().startsWith("K/")) {
                continue;
            }
            isSmart = true;
            break;
        }

        for (int i = 0; i < frameBarcodes.size(); i++) {
            String s = new String(frameBarcodes.get(i).getRawBytes(), Charset.forName("Shift_JIS"));
            qrcodes[i] = s;
            if (!isSmart) {
                // Standard mode keeps only texts of at most 40 characters without "///"; a
                // 41-character text is logged but never stored, while smart mode stores every
                // text.
                if (!s.contains("///") && s.length() <= 40) {
                    map.put(s, frameBarcodes.get(i));
                }
            } else {
                map.put(s, frameBarcodes.get(i));
            }

            Log.d("wechatQRCode", "当前------> " + qrcodes[i]);
        }

        // Display numbering starts at 1 and covers every text in the map, including ones from
        // earlier frames.
        int index = 1;
        StringBuilder sb = new StringBuilder();
        List<Barcode> barcodes = new ArrayList<>();

        // 返回 JSON 字符串列表
        ArrayList<String> list;

        if (!isSmart) {
            // Five slots filled by the shape of each text; a later text of the same shape replaces
            // an earlier one, and texts of other shapes are listed but not parsed.
            String[] codes = new String[5];

            // 先根据长度和格式进行分组排版扫码得到的数据
            for (Map.Entry<String, Barcode> entry : map.entrySet()) {
                String key = entry.getKey();
                sb.append(index++).append(":    ").append(key).append("\n");

                barcodes.add(entry.getValue());

                // String.split drops trailing empty fields, so "AB/C/D/E/F/G/" gives six parts
                // with its last slash at the end and lands in slot 1; six parts with the first
                // slash at index 1 go to slot 0, and seven, eight, two or five parts go to slots
                // 1, 2, 3 and 4.
                String[] split = key.split("/");
                if (split.length == 6 && key.indexOf("/") == 1) {
                    codes[0] = key;
                } else if (split.length == 6 && key.lastIndexOf("/") == key.length() - 1) {
                    codes[1] = key;
                } else if (split.length == 7) {
                    codes[1] = key;
                } else if (split.length == 8) {
                    codes[2] = key;
                } else if (split.length == 2) {
                    codes[3] = key;
                } else if (split.length == 5) {
                    codes[4] = key;
                }
            }

            // codes[0..2] 拼接解析为 qrCode3, codes[3..4] 拼接解析为 qrCode2
            list = sortBarcode2(codes);
        } else {
            QrCode2 qrCode2 = null;
            QrCode3 qrCode3 = null;
            list = new ArrayList<>();

            // 逐条尝试解析为 qrCode2 / qrCode3
            for (Map.Entry<String, Barcode> entry : map.entrySet()) {
                String key = entry.getKey();
                sb.append(index++).append(":    ").append(key).append("\n");

                barcodes.add(entry.getValue());

                // Each text is offered to every parser not yet successful in this frame, so one
                // text may yield both records; exceptions are swallowed so a non-matching text
                // just moves on.
                if (qrCode2 == null) {
                    try {
                        QrCode2 qrCode2t = QrCode2.parseQRCode2Smart(key);
                        if (qrCode2t != null) {
                            qrCode2 = qrCode2t;
                            finished[0] = true;
                            Log.d("wechatQRCode", "qrCode2:" + qrCode2.toString());
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (qrCode3 == null) {
                    try {
                        QrCode3 qrCode3t = QrCode3.parseQRCode3Smart(key);
                        if (qrCode3t != null) {
                            qrCode3 = qrCode3t;
                            finished[1] = true;
                            Log.d("wechatQRCode", "qrCode3:" + qrCode3.toString());
                        }
                    } catch (Exception ignored) {
                    }
                }
                // parseQRCode3Smart2 is tried only while no QrCode3 exists yet, including when
                // parseQRCode3Smart gave null or threw for this text.
                if (qrCode3 == null) {
                    try {
                        QrCode3 qrCode3t = QrCode3.parseQRCode3Smart2(key);
                        if (qrCode3t != null) {
                            qrCode3 = qrCode3t;
                            finished[1] = true;
                            Log.d("wechatQRCode", "2 qrCode3:" + qrCode3.toString());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            // 最终返回数据列表
            if (qrCode2 != null) {
                // The smart list always has two entries in QrCode2, QrCode3 order, with an empty
                // string for a record not parsed in this frame.
                list.add(JSONObject.toJSONString(qrCode2));
            } else {
                list.add("");
            }
            if (qrCode3 != null) {
                list.add(JSONObject.toJSONString(qrCode3));
            } else {
                list.add("");
            }
        }

        Log.d("wechatQRCode", "总------> " + sb.toString());
        Log.d("wechatQRCode", "size:" + list.size());

        qrText.setText(sb.toString());

        // In smart mode the flags may have been set in an earlier frame, not only this one.
        if (finished[0] && finished[1]) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(CameraScan.SCAN_RESULT, list);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /*
     * 将分组后的数据拼接解析
     * @return 依次为 qrCode2 与 qrCode3 的 JSON 字符串, 解析结果为空时为空字符串
     */
    private ArrayList<String> sortBarcode2(String[] result) {
        if (result == null || result.length == 0) return new ArrayList<>();

        // StringBuilder.append writes an empty slot as the four letters null, so with five slots
        // passed in, both builders are non-empty, both length checks pass, and missing slots reach
        // the parsers as that text.
        StringBuilder sbCode3 = new StringBuilder();
        StringBuilder sbCode2 = new StringBuilder();
        // 前 3 段拼接为 qrCode3 数据, 其余拼接为 qrCode2 数据
        for (int i = 0; i < result.length; i++) {
            if (i < 3) {
                sbCode3.append(result[i]);
            } else {
                sbCode2.append(result[i]);
            }
            Log.d("wechatQRCode", i + "sortBarcode:" + result[i]);
        }
        Log.d("wechatQRCode", "sbCode2:" + sbCode2.toString());
        Log.d("wechatQRCode", "sbCode3:" + sbCode3.toString());

        ArrayList<String> list = new ArrayList<>();
        // The flags are set anew from this frame's codes, so a parse that fails now cannot finish
        // the scan on the strength of an earlier frame.
        finished[0] = false;
        finished[1] = false;
        // An exception from either parser ends the try, so the list may hold zero or one entry and
        // any flag not yet set stays false.
        try {
            if (sbCode2.length() > 0) {
                QrCode2 qrCode2 = QrCode2.parseQRCode2(sbCode2.toString());
                if (qrCode2 != null) {
                    Log.d("wechatQRCode", "qrCode2:" + qrCode2.toString());
                    finished[0] = true;
                    list.add(JSONObject.toJSONString(qrCode2));
                } else {
                    Log.d("wechatQRCode", "qrCode2 is null");
                    list.add("");
                }
            }
            if (sbCode3.length() > 0) {
                QrCode3 qrCode3 = QrCode3.parseQRCode3(sbCode3.toString());
                if (qrCode3 != null) {
                    Log.d("wechatQRCode", "qrCode3:" + qrCode3.toString());
                    finished[1] = true;
                    list.add(JSONObject.toJSONString(qrCode3));
                } else {
                    Log.d("wechatQRCode", "qrCode3 is null");
                    list.add("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("wechatQRCode", "size:" + list.size());

        return list;
    }

    @Override
    public void onScanResultFailure() {
        super.onScanResultFailure();
    }
}

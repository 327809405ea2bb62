/*
 * Hosts a WebView page and serves it native functions through a JSBridge: registerFunctions gives
 * each function object a callback and then registers it, and start() does this and loads the page
 * only once the generated permissions dispatcher lets it run. Bridge calls arrive off the UI
 * thread, so callbacks that open activities or touch views hop to it with runOnUiThread, while
 * file, QR and network work stays on the calling thread or a new one. Answers that wait on another
 * activity are given in onActivityResult, matched by the REQUEST_ codes, with imageQrScan2Path and
 * selectNumber carrying call arguments across that gap. The OBD adapter and the gauge are found
 * among paired Bluetooth devices by name, and their connections live in elm327 and gauge.
 */
package com.torrelio.shimarsvehiclecheck;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.alibaba.fastjson2.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.king.mlkit.vision.camera.CameraScan;
import com.torrelio.cm8828.CM8828Decoder;
import com.torrelio.cm8828.CM8828Splitter;
import com.torrelio.cm8828.MeasureInfo;
import com.torrelio.elm327.ELM327;
import com.torrelio.elm327.Event;
import com.torrelio.shimarsvehiclecheck.functions.AppCheckInstallFunction;
import com.torrelio.shimarsvehiclecheck.functions.AppVersionFunction;
import com.torrelio.shimarsvehiclecheck.functions.CameraQrScanFunction;
import com.torrelio.shimarsvehiclecheck.functions.ConnectGaugeFunction;
import com.torrelio.shimarsvehiclecheck.functions.ConnectObdFunction;
import com.torrelio.shimarsvehiclecheck.functions.DisconnectGaugeFunction;
import com.torrelio.shimarsvehiclecheck.functions.DisconnectObdFunction;
import com.torrelio.shimarsvehiclecheck.functions.DownloadImageFunction;
import com.torrelio.shimarsvehiclecheck.functions.ImageQrScan2Function;
import com.torrelio.shimarsvehiclecheck.functions.ImageQrScanFunction;
import com.torrelio.shimarsvehiclecheck.functions.ReadObdFunction;
import com.torrelio.shimarsvehiclecheck.functions.SaveInspectFunction;
import com.torrelio.shimarsvehiclecheck.functions.SelectMultiPictureFunction;
import com.torrelio.shimarsvehiclecheck.functions.SelectPictureFunction;
import com.torrelio.shimarsvehiclecheck.functions.TakePictureFunction;
import com.torrelio.shimarsvehiclecheck.functions.UploadDatasFunction;
import com.torrelio.shimarsvehiclecheck.functions.UploadGeneralDatasFunction;
import com.torrelio.shimarsvehiclecheck.functions.UploadImageFunction;
import com.torrelio.shimarsvehiclecheck.functions.UploadImageV2Function;
import com.torrelio.shimarsvehiclecheck.functions.UploadLogoutFunction;
import com.torrelio.shimarsvehiclecheck.jsbridge.JSBridge;
import com.torrelio.shimarsvehiclecheck.opencv.CandyCorrection;
import com.torrelio.shimarsvehiclecheck.opencv.TextBasedCorrection;
import com.torrelio.shimarsvehiclecheck.utils.Bitmap2FileUtils;
import com.torrelio.shimarsvehiclecheck.utils.DownloadUtils;
import com.torrelio.shimarsvehiclecheck.work.Upload2Worker;
import com.torrelio.shimarsvehiclecheck.work.UploadLogoutWorker;
import com.torrelio.shimarsvehiclecheck.work.UploadWorker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import nu.pattern.OpenCV;
import okhttp3.OkHttpClient;
import tech.lorvaro.bluetoothsppio.lib.BluetoothSppIO;
import tech.lorvaro.utils.aioclient.AbstractHandler;
import tech.lorvaro.utils.aioclient.Bootstrap;

/**
 * Shows the page (html/index.html in the external files dir) and answers its bridge calls. The
 * page calls JSBridge.request(json); answers come back as onJSBridgeCallback(requestId, data) or
 * onJSBridgeException(requestId, message), and gauge readings as onGaugeData(measureInfo).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request codes that let onActivityResult tell apart the four activities started for bridge
     * calls; each must stay distinct.
     */
    private static final int REQUEST_QR_SCAN = 100;
    private static final int REQUEST_TAKE_PICTURE = 101;
    private static final int REQUEST_SELECT_PICTURE = 102;
    private static final int REQUEST_SELECT_MULTI_PICTURE = 103;

    private WebView webDisplay;
    /**
     * Receives the page's requests; it reaches the page through the callback set at the top of
     * registerFunctions.
     */
    private final JSBridge jsBridge = new JSBridge();
    private final AppVersionFunction appVersionFunction = new AppVersionFunction();
    private final AppCheckInstallFunction appCheckInstallFunction = new AppCheckInstallFunction();
    private final CameraQrScanFunction cameraQrScanFunction = new CameraQrScanFunction();
    private final ImageQrScanFunction imageQrScanFunction = new ImageQrScanFunction();
    private final ImageQrScan2Function imageQrScan2Function = new ImageQrScan2Function();
    private final TakePictureFunction takePictureFunction = new TakePictureFunction();
    private final SelectPictureFunction selectPictureFunction = new SelectPictureFunction();
    private final SelectMultiPictureFunction selectMultiPictureFunction = new SelectMultiPictureFunction();
    private final SaveInspectFunction saveInspectFunction = new SaveInspectFunction();
    private final DownloadImageFunction downloadImageFunction = new DownloadImageFunction();
    private final UploadDatasFunction uploadDatasFunction = new UploadDatasFunction();
    private final UploadGeneralDatasFunction uploadGeneralDatasFunction = new UploadGeneralDatasFunction();
    private final UploadLogoutFunction uploadLogoutFunction = new UploadLogoutFunction();
    private final UploadImageFunction uploadImageFunction = new UploadImageFunction();
    private final UploadImageV2Function uploadImageV2Function = new UploadImageV2Function();
    private final ConnectObdFunction connectObdFunction = new ConnectObdFunction();
    private final ReadObdFunction readObdFunction = new ReadObdFunction();
    private final DisconnectObdFunction disconnectObdFunction = new DisconnectObdFunction();
    private final ConnectGaugeFunction connectGaugeFunction = new ConnectGaugeFunction();
    private final DisconnectGaugeFunction disconnectGaugeFunction = new DisconnectGaugeFunction();

    /**
     * Set on the UI thread just before the permission-checked startImageQrScan2 runs, which reads
     * it on its own thread; a second call before that replaces it.
     */
    private String imageQrScan2Path;
    /**
     * Most pictures to keep, held from the selectMultiPicture call until its result arrives in
     * onActivityResult.
     */
    private int selectNumber;
    /**
     * Set only by the connectObd callback after a matching paired device is found; the read and
     * disconnect callbacks use it directly, so they need a connect first.
     */
    private ELM327 elm327;
    /**
     * Set only by the connectGauge callback when a paired gauge is found; disconnectGauge expects
     * it to be set.
     */
    private Bootstrap gauge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webDisplay = findViewById(R.id.webDisplay);
        // Runs start() through the generated dispatcher, which asks for the needed permissions
        // first, so the page loads only once they are granted.
        MainActivityPermissionsDispatcher.startWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant result to the dispatcher, which then runs the waiting method or its
        // denial handler.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void start() {
        // Callbacks are set up before the page loads, so no request from the page can reach a
        // function without one.
        registerFunctions();
        webDisplay.getSettings().setJavaScriptEnabled(true);
        webDisplay.getSettings().setAllowFileAccess(true);
        webDisplay.getSettings().setDomStorageEnabled(true);
        // The name must match the JSBridge object the page calls request on.
        webDisplay.addJavascriptInterface(jsBridge, "JSBridge");
        // The page is read from the app's external files dir, e.g.
        // <externalFilesDir>/html/index.html, so it must have been put there beforehand.
        webDisplay.loadUrl(Uri.fromFile(new File(getExternalFilesDir(null), "html/index.html")).toString());
    }

    void launchCameraScan() {
        // MultiQrCodeActivity answers under REQUEST_QR_SCAN; its texts come back under
        // CameraScan.SCAN_RESULT in onActivityResult.
        startActivityForResult(new Intent(this, MultiQrCodeActivity.class), REQUEST_QR_SCAN);
    }

    void startImageQrScan2() {
        // OpenCV loading, correction and decoding run on a new thread so the UI thread, where the
        // dispatcher calls this, is not blocked.
        new Thread(() -> {
            try {
                OpenCV.loadLocally();
                File input = new File(imageQrScan2Path);
                File output = new File(getCacheDir(), "corrected.jpg");
                // CandyCorrection is tried first; only when it returns false does
                // TextBasedCorrection write the output instead. Both use the same corrected.jpg in
                // the cache dir, which each scan overwrites.
                if (!new CandyCorrection().process(input, output)) {
                    new TextBasedCorrection().process(input, output);
                }
                imageQrScan2Function.setResult(decodeQrCodes(output.getAbsolutePath()));
            } catch (Exception e) {
                // Any failure, from OpenCV loading through decoding, answers the call with that
                // exception.
                imageQrScan2Function.setException(e);
            }
        }).start();
    }

    void onCameraDenied() {
        // A camera denial answers both camera-dependent calls with the same error.
        cameraQrScanFunction.setException(new Exception("camera permission denied"));
        imageQrScan2Function.setException(new Exception("camera permission denied"));
    }

    private void registerFunctions() {
        // Turns each function's answer into a page call through evaluate; requestId lets the page
        // match it to its request.
        jsBridge.registerCallback(new JSBridge.Callback() {
            @Override
            public void callback(int requestId, Object data) {
                evaluate("onJSBridgeCallback", requestId, data);
            }

            @Override
            public void exception(int requestId, Object data) {
                evaluate("onJSBridgeException", requestId, data);
            }
        });
        appVersionFunction.setCallback(() -> appVersionFunction.setResult(versionName()));
        // Answers true or false for whether the package named in the request is installed on the
        // device.
        appCheckInstallFunction.setCallback(() ->
                appCheckInstallFunction.setResult(isInstalled(appCheckInstallFunction.getWorker().request)));
        // The dispatcher runs on the UI thread, since it may show a permission request and then
        // starts an activity.
        cameraQrScanFunction.setCallback(() -> runOnUiThread(() ->
                MainActivityPermissionsDispatcher.launchCameraScanWithPermissionCheck(this)));
        // Decodes on the bridge's calling thread, with no image correction, unlike imageQrScan2.
        imageQrScanFunction.setCallback(path -> {
            try {
                imageQrScanFunction.setResult(decodeQrCodes(path));
            } catch (Exception e) {
                imageQrScanFunction.setException(e);
            }
        });
        // The path is stored on the UI thread because the permission check may finish later, in
        // onRequestPermissionsResult.
        imageQrScan2Function.setCallback(path -> runOnUiThread(() -> {
            imageQrScan2Path = path;
            MainActivityPermissionsDispatcher.startImageQrScan2WithPermissionCheck(this);
        }));
        // Without an output Uri the camera returns only a small thumbnail Bitmap in the result's
        // extras, which onActivityResult saves.
        takePictureFunction.setCallback(() -> runOnUiThread(() ->
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PICTURE)));
        selectPictureFunction.setCallback(() -> runOnUiThread(() ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_SELECT_PICTURE)));
        // number is kept in selectNumber for onActivityResult, which trims the picked pictures to
        // it; EXTRA_ALLOW_MULTIPLE is only a request, and a picker may still return one item.
        selectMultiPictureFunction.setCallback(number -> runOnUiThread(() -> {
            selectNumber = number;
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), REQUEST_SELECT_MULTI_PICTURE);
        }));
        saveInspectFunction.setCallback(data -> {
            try {
                String image = (String) data.get("image");
                // Decodes only what follows the first comma, which drops a data-URL prefix such as
                // data:image/png;base64,; with no comma indexOf gives -1, so the whole string is
                // decoded.
                byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                // One copy goes to the gallery and another to an app file whose path is the
                // answer; a picture that cannot be decoded leaves bitmap null and ends in the
                // exception branch.
                Bitmap2FileUtils.saveImageToGallery1(this, bitmap.copy(Bitmap.Config.ARGB_8888, false));
                saveInspectFunction.setResult(Bitmap2FileUtils.saveBitmapFile(bitmap, this).getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                saveInspectFunction.setException(e);
            }
        });
        downloadImageFunction.setCallback(data -> {
            // download() blocks and calls its listener before it returns, so paths is filled in
            // URL order before the check below; a failed download adds null.
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < data.urls.size(); i++) {
                String url = data.urls.get(i);
                // The index prefix keeps two URLs with the same last path segment from writing one
                // file, e.g. 0_a.jpg and 1_a.jpg.
                DownloadUtils.builder().setContext(this).setUrl(url)
                        .setFileName(new File(getCacheDir(), i + "_" + Uri.parse(url).getLastPathSegment()).getAbsolutePath())
                        .setListener(uri -> paths.add(uri == null ? null : uri.getPath()))
                        .download();
            }
            // One failed URL fails the whole call, and the files already downloaded stay in the
            // cache dir.
            if (paths.contains(null)) {
                downloadImageFunction.setException(new IOException("download failed"));
            } else {
                downloadImageFunction.setResult(paths);
            }
        });
        // The three upload kinds differ only in the worker class; each is queued with WorkManager
        // and runs after this call returns.
        uploadDatasFunction.setCallback(datas -> enqueueUpload(UploadWorker.class, datas));
        uploadGeneralDatasFunction.setCallback(datas -> enqueueUpload(Upload2Worker.class, datas));
        uploadLogoutFunction.setCallback(datas -> enqueueUpload(UploadLogoutWorker.class, datas));
        // Image uploads are not queued: Upload2Worker's method is called directly, with a new
        // OkHttpClient for each call.
        uploadImageFunction.setCallback(data -> Upload2Worker.uploadImage(new OkHttpClient(),
                data.url, data.header, data.filePath, data.orderId, data.fileName));
        uploadImageV2Function.setCallback(data -> Upload2Worker.uploadImageV2(new OkHttpClient(),
                data.url, data.header, data.filePath, data.orderId, data.fileName, data.serviceState));
        // Answers false at once when no paired device name contains OBD; otherwise the answer
        // waits for the connection events below.
        connectObdFunction.setCallback(() -> {
            BluetoothDevice device = findPairedDevice("OBD");
            if (device == null) {
                connectObdFunction.setResult(false);
                return;
            }
            // A new ELM327 and listener are made on every connect, replacing any earlier one in
            // elm327.
            elm327 = new ELM327(device.getAddress());
            elm327.setEventListener(new Event() {
                @Override
                public void onConnected() {
                    connectObdFunction.setResult(true);
                }

                // The one disconnect event answers both connectObd, with false, and disconnectObd,
                // with true.
                @Override
                public void onDisConnected() {
                    connectObdFunction.setResult(false);
                    disconnectObdFunction.setResult(true);
                }

                // Codes reported after readObdData are the answer to readObd.
                @Override
                public void onNewErrorCodes(List<String> codes) {
                    readObdFunction.setResult(codes);
                }
            });
            elm327.connect();
        });
        readObdFunction.setCallback(() -> elm327.readObdData());
        disconnectObdFunction.setCallback(() -> elm327.disconnect());
        // Bytes from the gauge pass through CM8828Splitter into frames and CM8828Decoder, whose
        // MeasureInfo results reach the handler that pushes each reading to the page as
        // onGaugeData; a new Bootstrap replaces gauge on every connect.
        connectGaugeFunction.setCallback(() -> {
            BluetoothDevice device = findPairedDevice("CM8828");
            if (device == null) {
                connectGaugeFunction.setResult(false);
                return;
            }
            gauge = new Bootstrap().ioClass(BluetoothSppIO.class)
                    .splitter(new CM8828Splitter())
                    .decoders(new CM8828Decoder())
                    .handlers(new AbstractHandler<MeasureInfo>() {
                        @Override
                        public boolean handle(MeasureInfo msg) {
                            evaluate("onGaugeData", msg);
                            return false;
                        }
                    });
            connectGaugeFunction.setResult(gauge.connect(device.getAddress()));
        });
        disconnectGaugeFunction.setCallback(() -> {
            gauge.disconnect();
            disconnectGaugeFunction.setResult(true);
        });

        // Each function is registered only after its callback is set above.
        jsBridge.registerFunction(appVersionFunction);
        jsBridge.registerFunction(appCheckInstallFunction);
        jsBridge.registerFunction(cameraQrScanFunction);
        jsBridge.registerFunction(imageQrScanFunction);
        jsBridge.registerFunction(imageQrScan2Function);
        jsBridge.registerFunction(takePictureFunction);
        jsBridge.registerFunction(selectPictureFunction);
        jsBridge.registerFunction(selectMultiPictureFunction);
        jsBridge.registerFunction(saveInspectFunction);
        jsBridge.registerFunction(downloadImageFunction);
        jsBridge.registerFunction(uploadDatasFunction);
        jsBridge.registerFunction(uploadGeneralDatasFunction);
        jsBridge.registerFunction(uploadLogoutFunction);
        jsBridge.registerFunction(uploadImageFunction);
        jsBridge.registerFunction(uploadImageV2Function);
        jsBridge.registerFunction(connectObdFunction);
        jsBridge.registerFunction(readObdFunction);
        jsBridge.registerFunction(disconnectObdFunction);
        jsBridge.registerFunction(connectGaugeFunction);
        jsBridge.registerFunction(disconnectGaugeFunction);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result makes ok false; each case then answers with an error or an
        // empty list.
        boolean ok = resultCode == RESULT_OK && data != null;
        switch (requestCode) {
            case REQUEST_QR_SCAN:
                if (ok) {
                    cameraQrScanFunction.setResult(data.getStringArrayListExtra(CameraScan.SCAN_RESULT));
                } else {
                    // Only the QR scan treats a cancel as an error; the picture cases answer an
                    // empty list.
                    cameraQrScanFunction.setException(new Exception("scan cancelled"));
                }
                break;
            case REQUEST_TAKE_PICTURE:
                List<String> paths = new ArrayList<>();
                // The camera's thumbnail comes as a Bitmap under the "data" extra; anything else,
                // or a cancel, gives an empty list.
                File picture = ok && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap
                        ? Bitmap2FileUtils.saveBitmapFile((Bitmap) data.getExtras().get("data"), this) : null;
                if (picture != null) {
                    paths.add(picture.getAbsolutePath());
                }
                takePictureFunction.setResult(paths);
                break;
            case REQUEST_SELECT_PICTURE:
                selectPictureFunction.setResult(savePictures(ok ? data : null, 1));
                break;
            case REQUEST_SELECT_MULTI_PICTURE:
                selectMultiPictureFunction.setResult(savePictures(ok ? data : null, selectNumber));
                break;
            default:
                break;
        }
    }

    /**
     * Saves at most max of the picked pictures and gives their paths.
     */
    private List<String> savePictures(Intent data, int max) {
        // ClipData, used for multiple picks, wins over getData; e.g. 5 picked with max 3 keeps the
        // first 3. Entries that cannot be opened or do not decode as a Bitmap are skipped, so
        // fewer than max paths may come back, and null data gives an empty list.
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                File picture = bitmap == null ? null : Bitmap2FileUtils.saveBitmapFile(bitmap, this);
                if (picture != null) {
                    paths.add(picture.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    /**
     * The texts of the QR codes in the picture file.
     */
    private List<String> decodeQrCodes(String path) throws Exception {
        // A null path, a missing file or a file BitmapFactory cannot decode all end in the
        // IOException below.
        Bitmap bitmap = path == null || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("no picture at " + path);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies the pixels as packed ARGB ints, row by row, which is the form RGBLuminanceSource
        // takes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for a more thorough search.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        List<String> texts = new ArrayList<>();
        try {
            for (Result result : new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(
                    new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints)) {
                texts.add(result.getText());
            }
        } catch (com.google.zxing.NotFoundException e) {
            // When no code is found the error names the path; other decoding errors pass through
            // as thrown.
            throw new Exception("no QR code in " + path);
        }
        return texts;
    }

    private void enqueueUpload(Class<? extends ListenableWorker> worker, Map datas) {
        // The map is serialized to JSON under the key "data", which the worker has to read back
        // under that key.
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(worker)
                .setInputData(new Data.Builder().putString("data", JSON.toJSONString(datas)).build())
                .build());
    }

    private BluetoothDevice findPairedDevice(String name) {
        // Only already-paired devices are searched, and the first whose name contains name wins,
        // e.g. "OBDII" matches "OBD"; order follows the bonded set.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (device.getName() != null && device.getName().contains(name)) {
                return device;
            }
        }
        return null;
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // Throws NameNotFoundException when the package is absent, which is the false case.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Calls the page's function with the arguments as JSON, on the UI thread.
     */
    private void evaluate(String function, Object... args) {
        // Each argument becomes JSON, joined by commas, e.g. evaluate("onJSBridgeCallback", 7,
        // "ok") gives onJSBridgeCallback(7,"ok").
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            script.append(i > 0 ? "," : "").append(JSON.toJSONString(args[i]));
        }
        String js = script.append(')').toString();
        // The script is built on the caller's thread but run on the UI thread, which WebView calls
        // require; callers include Bluetooth and worker threads.
        runOnUiThread(() -> webDisplay.evaluateJavascript(js, null));
    }
}

/*
 * Startup screen that makes sure a current copy of the web bundle is present, unpacks it, then
 * opens MainActivity. Network and file work run on background threads, and each status text change
 * is posted through the handler made in onCreate. The flow starts in checkSrcVersions. It either
 * runs isVersionNew and then unzips, or downloads, and the download listener also leads into
 * unzipAndGoNext. Only a successful unzip reaches goMain, and any failure leaves an error message
 * on screen with no retry.
 */
package com.torrelio.shimarsvehiclecheck;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson2.JSONObject;
import com.torrelio.shimarsvehiclecheck.databinding.ActivitySplashBinding;
import com.torrelio.shimarsvehiclecheck.utils.Crc32;
import com.torrelio.shimarsvehiclecheck.utils.DownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    ActivitySplashBinding binding;
    /**
     * Query strings appended to the API base URL: one asks whether the local bundle is outdated,
     * the other fetches the bundle.
     */
    private static final String VERSION_CHECK = "?s=App.AppView_Index.CheckSourceUpdate";
    private static final String DIST_DOWNLOAD = "?s=App.AppView_Index.DownloadSrc";
    private Handler handler;
    /**
     * Archive location in the app-specific external files directory, set in onCreate before any
     * worker thread reads it.
     */
    private File zipFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        handler = new Handler();

        zipFilePath = new File(getExternalFilesDir(null), "dist.zip");

        checkSrcVersions();
    }

    private void checkSrcVersions() {
        // Runs off the main thread because isVersionNew makes a blocking network call. A result of
        // -1 matches neither branch, so the flow stops on the error text that isVersionNew already
        // showed.
        new Thread(() -> {
            if (zipFilePath.exists()) {
                int res =  isVersionNew();
                if (res == 0) {//无需更新
                    unzipAndGoNext();
                } else if (res == 1) {//需要更新
                    // The stale archive is deleted before the download so the new file takes its
                    // place.
                    zipFilePath.delete();

                    zipFilePath = new File(getExternalFilesDir(null), "dist.zip");
                    downloadNewDist();
                }
            } else {
                downloadNewDist();
            }
        }).start();
    }



    /**
     * 检测zip文件版本是否更新
     * @return 0:版本号相同；1：版本号有更新；-1：检查失败
     */
    private int isVersionNew() {
        handler.post(() -> binding.txtState.setText("バージョン確認中"));
        try {
            //获取本地zip文件的crc32校验代码
            long crc32Long = Crc32.file(zipFilePath);
            // toHexString drops leading zeros, so a checksum of 0x0000ABCD is sent as "abcd".
            String crcStr = Long.toHexString(crc32Long);

            OkHttpClient client = new OkHttpClient();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("crc32", crcStr);

            MediaType JSON = MediaType.get("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(jsonObject.toJSONString(), JSON);

            Request request = new Request.Builder()
                    .url("https://vctest.example/phpapi/public/" + VERSION_CHECK)
                    .post(body)
                    .build();

            // try-with-resources closes the response on every return path, including the early -1.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    handler.post(() -> binding.txtState.setText("バージョンを取得失敗しました、WiFiを接続し、もう一回アプリを起動してください"));
                    return -1;
                } else {
                    byte[] buf = response.body().bytes();
                    String str = new String(buf, StandardCharsets.UTF_8);
                    JSONObject result = JSONObject.parseObject(str);
                    Log.d(TAG, "crc32:" + str);
                    // A missing data field falls back to false, which counts as up to date, so the
                    // existing archive is kept and unpacked.
                    boolean isNew = result.getBooleanValue("data", false);
                    if (isNew) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                handler.post(() -> binding.txtState.setText("バージョンを取得失敗しました、WiFiを接続し、もう一回アプリを起動してください"));
                return -1;
            }
        } catch (IOException e) {
            // Handles an IOException raised before the request runs and reports the same -1 as a
            // network failure.
            handler.post(() -> binding.txtState.setText("バージョンを取得失敗しました、WiFiを接続し、もう一回アプリを起動してください"));
            return -1;
        }
    }

    private void downloadNewDist() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                binding.txtState.setText("新しいバージョンダウンロード中");
            }
        });

        DownloadUtils.Builder builder = DownloadUtils.builder()
                .setContext(this)
                .setUrl("https://vctest.example/phpapi/public/" + DIST_DOWNLOAD)
                .setFileName(zipFilePath.getAbsolutePath())
                .setListener(uri -> {
                    // A null uri or path means the download produced no file, so the message is
                    // shown and unpacking is skipped.
                    if (uri == null || uri.getPath() == null) {
                        handler.post(() -> binding.txtState.setText("バージョンウンロード失敗しました、WiFiを接続し、もう一回アプリを起動してください"));
                        return;
                    }

                    File zipFile = new File(uri.getPath());
                    // If the downloader saved the file at another path, it is moved to zipFilePath
                    // so that unzipAndGoNext, which reads that field, finds it.
                    if (!zipFile.getAbsolutePath().equals(zipFilePath.getAbsolutePath())) {
                        zipFile.renameTo(zipFilePath);
                    }
                    unzipAndGoNext();
                });

        builder.download();
    }

    private void unzipAndGoNext() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                binding.txtState.setText("解凍中");
            }
        });
        // Extraction runs on its own thread, and entries are written under the html folder,
        // overwriting files with the same name.
        new Thread(() -> {
            File fileDest = new File(getExternalFilesDir(null), "html");

            if (!fileDest.exists()) {
                fileDest.mkdirs();
            }

            try (InputStream is = new FileInputStream(zipFilePath)) {
                // The trailing separator makes the prefix check in isWithin reject sibling folders
                // such as html2.
                String destPath = fileDest.getCanonicalPath() + File.separator;
                try (ZipInputStream zin = new ZipInputStream(is)) {
                    ZipEntry ze = null;
                    while ((ze = zin.getNextEntry()) != null) {
                        String szName = ze.getName();

                        if (ze.isDirectory()) {
                            // Directory entries end with a slash, which is dropped before the
                            // folder path is built, for example "css/" becomes "css".
                            szName = szName.substring(0, szName.length() - 1);
                            File folder = new File(fileDest + File.separator + szName);
                            if (!isWithin(destPath, folder)) {
                                Log.e(TAG, "Skip entry outside destination:" + ze.getName());
                                continue;
                            }
                            folder.mkdirs();
                        } else {
                            Log.e(TAG, fileDest + File.separator + szName);
                            File file = new File(fileDest + File.separator + szName);
                            if (!isWithin(destPath, file)) {
                                Log.e(TAG, "Skip entry outside destination:" + szName);
                                continue;
                            }
                            // Parent folders are created here because a file entry may come before
                            // its directory entry or have none.
                            if (!file.exists()) {
                                Log.e(TAG, "Create the file:" + fileDest + File.separator + szName);
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                            }
                            // 获取文件的输出流
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                int len;
                                byte[] buffer = new byte[1024];
                                // 读取（字节）字节到缓冲区
                                while ((len = zin.read(buffer)) != -1) {
                                    // 从缓冲区（0）位置写入（字节）字节
                                    out.write(buffer, 0, len);
                                    out.flush();
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A broken archive, such as an interrupted download, is shown as a failed download.
                e.printStackTrace();
                handler.post(() -> binding.txtState.setText("バージョンウンロード失敗しました、WiFiを接続し、もう一回アプリを起動してください"));
                return;
            }

            // goMain is posted so the activity is started and finished on the handler's thread
            // rather than on this worker.
            handler.post(() -> goMain());
        }).start();
    }

    /**
     * Canonicalising resolves ".." and links. With destPath "/x/html/", an entry "../a" becomes
     * "/x/a" and is rejected, while the html folder itself, "/x/html", passes the second test.
     */
    private static boolean isWithin(String destPath, File file) throws IOException {
        String path = file.getCanonicalPath();
        return path.startsWith(destPath) || (path + File.separator).equals(destPath);
    }

    private void goMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash screen from the back stack, so Back does not return to it.
        finish();
    }
}

/*
 * Fetches one URL into a file with a blocking OkHttp call, set up through a Builder whose
 * download() reports the result to a Listener. The calling thread waits for the whole transfer,
 * and Android rejects network calls on the UI thread, so download() must run elsewhere.
 */
package com.torrelio.shimarsvehiclecheck.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file.
 */
public class DownloadUtils {

    public interface Listener {
        void onDownloaded(Uri uri);
    }

    /**
     * Each call returns a fresh Builder, so settings are not shared between downloads.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private String url;
        private String fileName;
        private Listener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * A path; a relative one is taken inside the context's cache dir.
         */
        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Blocks until the download ends, then gives the listener the file's Uri, or null when the
         * server failed or could not be reached.
         */
        public void download() {
            File file = new File(fileName);
            // A relative name resolves inside the cache dir, which needs context; an absolute one,
            // as MainActivity passes, uses no context.
            if (!file.isAbsolute()) {
                file = new File(context.getCacheDir(), fileName);
            }
            Uri uri = null;
            Request request = new Request.Builder().url(url).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A non-2xx status writes nothing and leaves uri null.
                if (response.isSuccessful()) {
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    uri = Uri.fromFile(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A transfer broken by an IOException removes the partial file, so no half-written
                // file is left.
                file.delete();
            }
            // Runs on the downloading thread after a success, a failed status or an IOException;
            // listener must be set.
            listener.onDownloaded(uri);
        }
    }
}

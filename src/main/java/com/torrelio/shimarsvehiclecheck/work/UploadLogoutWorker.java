/*
 * A WorkManager job that posts a small JSON body, holding the orderId and timestamp taken from its
 * "data" input, to the given URL with the given headers. A non-successful HTTP status or a network
 * error returns retry, so WorkManager runs the job again later; otherwise it succeeds. The reply
 * body is never read.
 */
package com.torrelio.shimarsvehiclecheck.work;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadLogoutWorker extends Worker {
    public static final String TAG = UploadLogoutWorker.class.getName();

    public UploadLogoutWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

    }

    private Headers makeHeaders(JSONObject headers) {
        Headers.Builder hb = new Headers.Builder();
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            hb.add(entry.getKey(), entry.getValue().toString());
        }
        return hb.build();
    }


    @NonNull
    @Override
    public Result doWork() {
        String jsonString = getInputData().getString("data");
        // The raw input, including the header values, is written to the debug log before it is
        // parsed.
        Log.d(TAG, "rawData:" + jsonString);

        JSONObject postJo = JSON.parseObject(jsonString);
        String URL = postJo.getString("URL");
        JSONObject header = postJo.getJSONObject("header");
        final MediaType JSONType = MediaType.get("application/json; charset=utf-8");
        OkHttpClient okc;
        Request request;

        String orderId = postJo.getString("orderId");
        String timestamp = postJo.getString("timestamp");

        // A plain client with OkHttp's default timeouts and no body logging.
        okc = new OkHttpClient();

        JSONObject usdata = new JSONObject();
        usdata.put("orderId", orderId);
        // The timestamp is forwarded as the same string it arrived as, with no parsing.
        usdata.put("timestamp",timestamp);
        RequestBody body = RequestBody.create(usdata.toJSONString(), JSONType);
        request = new Request.Builder()
                .url(URL)
                .headers(makeHeaders(header))
                .post(body)
                .build();

        // try-with-resources closes the response even though its body is not read.
        try (Response response = okc.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.d(TAG,"UploadLogoutWorker Result.retry");
                return Result.retry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,"UploadLogoutWorker IOException Result.retry");
            return Result.retry();
        }
        return Result.success();
    }
}

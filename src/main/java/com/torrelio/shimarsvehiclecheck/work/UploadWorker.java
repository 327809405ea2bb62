/*
 * A WorkManager job that posts a vehicle check and then uploads its pictures, in that order. It
 * builds the payload by flattening the order, customer, guage and contact objects from its "data"
 * input and adding obd and adminName. After a successful post it sends the car and inspect
 * pictures, fixed-slot car photos, and numbered damage photos, each under its own file name. Any
 * failure returns retry, so WorkManager reruns the whole job and the JSON post is sent again
 * before the pictures.
 */
package com.torrelio.shimarsvehiclecheck.work;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class UploadWorker extends Worker {
    public static final String TAG = UploadWorker.class.getName();
    /**
     * Set once per worker in the constructor and used to guess each file's MIME type from its
     * extension.
     */
    private FileNameMap fileNameMap;

    public UploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        fileNameMap = URLConnection.getFileNameMap();
    }

    private void copyDatas(JSONObject data, JSONObject usdata, String name){
        if(data.containsKey(name)){
            usdata.putAll(data.getJSONObject(name));
        }
    }

    private Headers makeHeaders(JSONObject headers) {
        Headers.Builder hb = new Headers.Builder();
        for (Map.Entry<String,Object> entry : headers.entrySet()) {
            hb.add(entry.getKey(),entry.getValue().toString());
        }
        return hb.build();
    }

    /**
     * Returns true for an empty path, and otherwise only when the HTTP status is successful and
     * the JSON reply's ret is 200 (a missing ret reads as 0).
     */
    private boolean uploadImage(OkHttpClient okc, String URL, JSONObject header, String filePath, String orderId, String fileName) {
        if (filePath == null || filePath.isEmpty()) {
            return true;
        }

        File file=new File(filePath);
        String fileType = fileNameMap.getContentTypeFor(file.getName());
        RequestBody imageRB = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file",file.getName(),
                RequestBody.create(file, MediaType.parse(fileType)))
                .addFormDataPart("orderId",orderId)
                .addFormDataPart("fileName",fileName)
                .build();
        Request imageRequest = new Request.Builder()
                .url(URL)
                .headers(makeHeaders(header))
                .post(imageRB)
                .build();
        try (Response response = okc.newCall(imageRequest).execute()) {
            String res = response.body().string();
            JSONObject resin = JSONObject.parseObject(res);
            Log.d(TAG,"res:" + res);
            if(!response.isSuccessful() || resin == null || resin.getIntValue("ret") != 200)
               return false;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    @NonNull
    @Override
    public Result doWork() {
        String jsonString = getInputData().getString("data");
        JSONObject postJo = JSON.parseObject(jsonString);

        String URL = postJo.getString("URL");
        String uploadImageURL = postJo.getString("uploadImageURL");
        JSONObject header = postJo.getJSONObject("header");
        final MediaType JSONType = MediaType.get("application/json; charset=utf-8");
        OkHttpClient okc;
        Request request;

        JSONObject usorder = postJo.getJSONObject("order");
        if(!usorder.containsKey("orderId")){
            return Result.failure();
        }
        final String orderId = usorder.getString("orderId");

        // Both clients allow up to 60 seconds for connecting, for reading, and for the whole call;
        // only this one logs bodies.
        okc = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(
                        HttpLoggingInterceptor.Level.BODY))
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .callTimeout(60, TimeUnit.SECONDS)
                .build();

        OkHttpClient imageClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .callTimeout(60, TimeUnit.SECONDS)
                .build();

        JSONObject usdata = new JSONObject();
        // orderId is put first; copying "order" below then writes the same key again with the same
        // value.
        usdata.put("orderId",orderId);

        //order
        copyDatas(postJo,usdata,"order");
        //customer
        copyDatas(postJo,usdata,"customer");
        //guage
        copyDatas(postJo,usdata,"guage");
        //contact
        copyDatas(postJo,usdata,"contact");
        //obd
        usdata.put("obd",postJo.getString("obd"));
        //adminName
        usdata.put("adminName",postJo.getString("adminName"));

        RequestBody body = RequestBody.create(usdata.toJSONString(), JSONType);
        request = new Request.Builder()
                .url(URL)
                .headers(makeHeaders(header))
                .post(body)
                .build();

        // The pictures are uploaded only after the main record has been accepted.
        try (Response response = okc.newCall(request).execute()) {
            if(!response.isSuccessful())
                return Result.retry();
        } catch (IOException e) {
            e.printStackTrace();
            return Result.retry();
        }

        //image
        String img = postJo.getString("car");
        if(img != null && !img.isEmpty()){
            if(!TextUtils.isEmpty(img)){
                if(!uploadImage(imageClient,uploadImageURL,header,img,orderId,"report.jpg")){
                    return Result.retry();
                }
            }
        }
        img = postJo.getString("inspect");
        if(img != null && !img.isEmpty()){
            if(!TextUtils.isEmpty(img)){
                if(!uploadImage(imageClient,uploadImageURL,header,img,orderId,"inspect.jpg")){
                    return Result.retry();
                }
            }
        }

        List<String> carPhotoList = postJo.getList("carPhotoList",String.class);
        if(carPhotoList != null && !carPhotoList.isEmpty()){
            // List positions map to fixed names: index 0 is caution.jpg, index 3 is meter.jpg, and
            // so on up to index 8.
            String[] fileArray = {"caution.jpg","front.jpg","rear.jpg","meter.jpg","navi.jpg","other1.jpg","other2.jpg","other3.jpg","other4.jpg"};

            // The loop reads positions 0 through 8, so the list must hold nine entries; empty
            // strings mark slots that have no photo.
            for (int i = 0; i < fileArray.length; i++) {
                if(!TextUtils.isEmpty(carPhotoList.get(i)))
                    if(!uploadImage(imageClient,uploadImageURL,header,carPhotoList.get(i),orderId,fileArray[i]))
                        return Result.retry();
            }
        }

        List<String> damagePhotoList = postJo.getList("damagePhotoList",String.class);
        if(damagePhotoList != null && !damagePhotoList.isEmpty()){
            for (int j = 0; j < damagePhotoList.size(); j++) {
                // Damage names are 1-based, so the third path becomes damage3.jpg; empty paths are
                // skipped because uploadImage returns true for them.
                if(!uploadImage(imageClient,uploadImageURL,header,damagePhotoList.get(j),orderId,"damage" + (j + 1) + ".jpg"))
                    return Result.retry();
            }
        }

        return Result.success();
    }
}

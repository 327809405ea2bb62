/*
 * A WorkManager job that uploads a vehicle check's pictures and then posts the check data as JSON.
 * Its "data" input holds endpoint URLs, a header map, an order object, an optional "car" image
 * path, a "service" type and, for types 2 and 3, a list of entries that carry picture paths. The
 * car image goes to uploadImageURL, and each entry picture goes to uploadImageV2URL under a
 * numbered name; after each such upload succeeds, the entry's photo field is set to the stored
 * name. The entries are then serialized into the payload that is posted last. Any failed step
 * returns retry, so WorkManager reruns the job from the start and sends the pictures again.
 */
package com.torrelio.shimarsvehiclecheck.work;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.torrelio.shimarsvehiclecheck.data.GeneralEnquite;
import com.torrelio.shimarsvehiclecheck.data.GeneralRequest;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class Upload2Worker extends Worker {
    public static final String TAG = Upload2Worker.class.getName();
    /**
     * Shared by both upload methods to guess a MIME type from the file name's extension.
     */
    private static FileNameMap fileNameMap = URLConnection.getFileNameMap();

    public Upload2Worker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Merges the fields of the nested object under name into usdata at top level; if the key is
     * absent, usdata is left unchanged.
     */
    private void copyDatas(JSONObject data, JSONObject usdata, String name) {
        if (data.containsKey(name)) {
            usdata.putAll(data.getJSONObject(name));
        }
    }

    /**
     * Each JSON value becomes a header string through toString, so numbers and booleans are sent
     * in their text form.
     */
    private static Headers makeHeaders(JSONObject headers) {
        Headers.Builder hb = new Headers.Builder();
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            hb.add(entry.getKey(), entry.getValue().toString());
        }
        return hb.build();
    }

    /**
     * Sends one file as a multipart form with the parts file, orderId and fileName. A null or
     * empty path counts as success because there is nothing to send. Otherwise the result is true
     * only when the HTTP status is successful and the JSON reply has ret equal to 200.
     */
    public static boolean uploadImage(OkHttpClient okc, String URL, JSONObject header, String filePath, String orderId, String fileName) {
        if (filePath == null || filePath.isEmpty()) {
            return true;
        }

        File file = new File(filePath);
        String fileType = fileNameMap.getContentTypeFor(file.getName());
        RequestBody imageRB = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.parse(fileType)))
                .addFormDataPart("orderId", orderId)
                .addFormDataPart("fileName", fileName)
                .build();
        Request imageRequest = new Request.Builder()
                .url(URL)
                .headers(makeHeaders(header))
                .post(imageRB)
                .build();
        try (Response response = okc.newCall(imageRequest).execute()) {
            // The body is read before the status is checked, so the server's reply is logged even
            // for error responses.
            String res = response.body().string();
            JSONObject resin = JSONObject.parseObject(res);
            Log.d(TAG, "res:" + res);
            // getIntValue yields 0 when ret is missing, so a reply without ret counts as a
            // failure.
            if (!response.isSuccessful() || resin == null || resin.getIntValue("ret") != 200) {
                return false;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Same as uploadImage, except that it also sends a serviceState part; it is used for the
     * per-entry pictures.
     */
    public static boolean uploadImageV2(OkHttpClient okc, String URL, JSONObject header, String filePath, String orderId, String fileName, String serviceState) {
        if (filePath == null || filePath.isEmpty()) {
            return true;
        }

        File file = new File(filePath);
        String fileType = fileNameMap.getContentTypeFor(file.getName());
        RequestBody imageRB = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.parse(fileType)))
                .addFormDataPart("orderId", orderId)
                .addFormDataPart("serviceState", serviceState)
                .addFormDataPart("fileName", fileName)
                .build();
        Request imageRequest = new Request.Builder()
                .url(URL)
                .headers(makeHeaders(header))
                .post(imageRB)
                .build();
        try (Response response = okc.newCall(imageRequest).execute()) {
            String res = response.body().string();
            JSONObject resin = JSONObject.parseObject(res);
            Log.d(TAG, "res:" + res);
            if (!response.isSuccessful() || resin == null || resin.getIntValue("ret") != 200) {
                return false;
            }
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
        String baseImageUrl = postJo.getString("baseImageUrl");
        String uploadImageURL = postJo.getString("uploadImageURL");
        String uploadImageV2URL = postJo.getString("uploadImageV2URL");
        JSONObject header = postJo.getJSONObject("header");
        final MediaType JSONType = MediaType.get("application/json; charset=utf-8");
        OkHttpClient okc;
        Request request;

        JSONObject usorder = postJo.getJSONObject("order");
        // A missing orderId returns failure, which WorkManager does not retry, because no upload
        // can be tied to an order.
        if (!usorder.containsKey("orderId")) {
            return Result.failure();
        }
        final String orderId = usorder.getString("orderId");

        // This client logs full request and response bodies; it is used only for the final JSON
        // post.
        okc = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(
                        HttpLoggingInterceptor.Level.BODY))
                .build();

        // Pictures go through a separate client without the body logger, so file bytes are not
        // written to the log.
        OkHttpClient imageClient = new OkHttpClient.Builder()
                .build();

        // Collects the order fields, flattened to top level, plus the entry arrays that are built
        // below.
        JSONObject usdata = new JSONObject();
        //order
        copyDatas(postJo, usdata, "order");
        //image
        String img = postJo.getString("car");
        if (img != null && !img.isEmpty()) {
            if (!TextUtils.isEmpty(img)) {
                // The car picture is always stored under the fixed name report.jpg.
                if (!uploadImage(imageClient, uploadImageURL, header, img, orderId, "report.jpg")) {
                    return Result.retry();
                }
            }
        }
        // Service 2 reads question entries, service 3 reads free-text requests, and any other
        // value sends only the order fields.
        Integer serviceState = postJo.getInteger("service");
        if (serviceState == 2) {        //general
            List<GeneralEnquite> carGeneralEnquiteList = postJo.getList("carGeneralEnquiteList", GeneralEnquite.class);
            if (carGeneralEnquiteList != null && !carGeneralEnquiteList.isEmpty()) {
                for (int j = 0; j < carGeneralEnquiteList.size(); j++) {
                    GeneralEnquite generalEnquite = carGeneralEnquiteList.get(j);
                    //每保存一份都需要上传图片
                    if (generalEnquite != null && !TextUtils.isEmpty(generalEnquite.picture)) {
                        // Names are 1-based list positions: j is added to 1 first and then joined
                        // as text, so the third entry (j=2) becomes "3.jpg" and, for order "A7",
                        // its photo becomes "A7_3.jpg".
                        String fileName = j + 1 + ".jpg";
                        //上传图片
                        if (!uploadImageV2(imageClient, uploadImageV2URL, header, generalEnquite.picture, orderId, fileName, String.valueOf(serviceState))) {
                            //失败，退出流程，重传
                            return Result.retry();
                        }
                        //上传成功后，更新此实体的图片
                        carGeneralEnquiteList.get(j).photo = orderId + "_" + fileName;
                    }

                }
                // Every entry is serialized, including those without a picture; their photo keeps
                // whatever value came in the input.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < carGeneralEnquiteList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    GeneralEnquite generalEnquite = carGeneralEnquiteList.get(i);
                    jsonObject.put("titleId", generalEnquite.titleId);
                    jsonObject.put("answer", generalEnquite.answer);
                    jsonObject.put("description", generalEnquite.description);
                    jsonObject.put("photo", generalEnquite.photo);
                    jsonArray.add(jsonObject);
                }
                usdata.put("vehicleInspectionQuoteInfo", jsonArray);
            }
        }else if(serviceState == 3){
            List<GeneralRequest> carGeneralRequestList = postJo.getList("carGeneralRequestList", GeneralRequest.class);
            if (carGeneralRequestList != null && !carGeneralRequestList.isEmpty()) {
                for (int j = 0; j < carGeneralRequestList.size(); j++) {
                    GeneralRequest generalRequest = carGeneralRequestList.get(j);
                    //每保存一份都需要上传图片
                    if (generalRequest != null && !TextUtils.isEmpty(generalRequest.picture)) {
                        // Numbered the same way as the service 2 entries: the position in this
                        // list plus one.
                        String fileName = j + 1 + ".jpg";
                        //上传图片
                        if (!uploadImageV2(imageClient, uploadImageV2URL, header, generalRequest.picture, orderId, fileName, String.valueOf(serviceState))) {
                            //失败，退出流程，重传
                            return Result.retry();
                        }
                        //上传成功后，更新此实体的图片
                        carGeneralRequestList.get(j).photo = orderId + "_" + fileName;
                    }

                }
                // Each request is sent as its free text plus the stored picture name.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < carGeneralRequestList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    GeneralRequest generalRequest = carGeneralRequestList.get(i);
                    jsonObject.put("freeword", generalRequest.freeword);
                    jsonObject.put("photo", generalRequest.photo);
                    jsonArray.add(jsonObject);
                }
                usdata.put("generalMaintenanceRequestsInfo", jsonArray);
            }
        }

        // 现在才发送实际的业务信息

        RequestBody body = RequestBody.create(usdata.toJSONString(), JSONType);
        request = new Request.Builder()
                .url(URL)
                .headers(makeHeaders(header))
                .post(body)
                .build();

        // Only the HTTP status is checked here; unlike the picture uploads, the reply body is not
        // examined.
        try (Response response = okc.newCall(request).execute()) {
            if (!response.isSuccessful())
                return Result.retry();
        } catch (IOException e) {
            e.printStackTrace();
            return Result.retry();
        }

        return Result.success();
    }
}

package com.torrelio.shimarsvehiclecheck.data;

import com.alibaba.fastjson2.JSONObject;

/**
 * One picture to post to url, with the request headers and the form fields orderId and fileName.
 */
public class UploadImageData {
    public String url;
    public JSONObject header;
    public String filePath;
    public String orderId;
    public String fileName;
}

package com.torrelio.shimarsvehiclecheck.data;

/**
 * UploadImageData with the serviceState form field.
 */
public class UploadImageDataV2 extends UploadImageData {
    public String serviceState;
}

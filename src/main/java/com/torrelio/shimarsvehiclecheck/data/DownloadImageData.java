package com.torrelio.shimarsvehiclecheck.data;

import java.util.List;

/**
 * The image URLs to download.
 */
public class DownloadImageData {
    public List<String> urls;
}

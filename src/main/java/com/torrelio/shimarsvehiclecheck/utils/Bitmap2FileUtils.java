/*
 * Writes bitmaps out as full-quality JPEG in two ways. saveBitmapFile shrinks the picture so its
 * longer edge is at most 1920 pixels, writes it to a new temporary file in the app's cache
 * directory and returns that File. saveImageToGallery1 inserts a hidden, pending row into the
 * shared MediaStore image collection under Pictures/车检, streams the JPEG into it, and then
 * publishes the row. Either method may recycle the bitmap it is given, so that bitmap should not
 * be drawn again after the call.
 */
package com.torrelio.shimarsvehiclecheck.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Bitmap2FileUtils {
    public static File saveBitmapFile(Bitmap bitmap, Context context) {
        File file = null;
        try {
            // Width and height are held as floats so that the division below is floating-point and
            // not integer division.
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            Bitmap saveBtm;
            final int BIGGEST_EDGE = 1920;
            Matrix m = new Matrix();
            // Example: a 4000x3000 picture gives 1920/4000 = 0.48 and is written as 1920x1440. A
            // 1280x720 picture gives 1.5 and is left as it is, so pictures are never enlarged.
            float scale = BIGGEST_EDGE / Math.max(w, h);
            if (scale < 1.0f) {//最大边大于1920才进行缩小
                m.postScale(scale, scale);
                // The matrix scales the whole source rectangle, and filter=true smooths the result
                // while it is reduced.
                saveBtm = Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, m, true);
                // Only the scaled copy is written, so the original is released here; the caller's
                // bitmap is unusable after this point.
                bitmap.recycle();
            } else {
                // When no scaling is needed, the caller's own bitmap is written and is not
                // recycled.
                saveBtm = bitmap;
            }
            File fileDir = context.getCacheDir();
            // The file name starts with the current time in milliseconds; the unique suffix keeps
            // two saves in the same millisecond apart.
            file = File.createTempFile(System.currentTimeMillis() + "_", ".jpg", fileDir);
            // Closing the buffer flushes it and closes the file, on failure too.
            try (BufferedOutputStream buffer = new BufferedOutputStream(new FileOutputStream(file))) {
                // Quality 100 is the highest JPEG quality, so the file size is traded for no extra
                // loss.
                saveBtm.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
                buffer.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A file that could not be written whole is not handed on.
            return null;
        }
        // Returns null when the picture could not be saved.
        return file;
    }

    static public boolean saveImageToGallery1(Context context, Bitmap bmp) {
        // 首先保存图片
        long mImageTime = System.currentTimeMillis();
        String SCREENSHOT_FILE_NAME_TEMPLATE = "车检_%s.jpg";
        @SuppressLint("SimpleDateFormat") String mImageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE,
                new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(mImageTime)));
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "车检");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, mImageFileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // MediaStore date columns are in seconds, hence the division by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, mImageTime / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, mImageTime / 1000);
        // The expiry is one day ahead, so a row that never gets published lapses on its own rather
        // than staying hidden forever.
        values.put(MediaStore.Images.Media.DATE_EXPIRES, (mImageTime + DateUtils.DAY_IN_MILLIS) / 1000);
        // While IS_PENDING is 1, the item is visible only to this app, so other apps never see a
        // half-written image.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            // First, write the actual data for our screenshot
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // When compress reports failure, the row stays pending and is left to the expiry
                // set above.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    bmp.recycle();
                    return false;
                }
                bmp.recycle();
            }
            // Everything went well above, publish it!
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            // The expiry is removed so that the published image is kept.
            values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
            return true;
        } catch (IOException e) {
            // The two-argument delete(Uri, Bundle) overload exists only from Android 11, so on
            // older versions the pending row is left to expire.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Operation failed, clean up the mess..
                resolver.delete(uri, null);
            }
            return false;
        }
    }
}

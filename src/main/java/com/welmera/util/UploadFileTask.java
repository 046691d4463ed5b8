/*
 * Shrinks an image file in two steps before upload and saves the result as JPEG. A cheap
 * power-of-two subsample happens while decoding, then an exact rescale brings the longer side to
 * 1024 pixels. Every failure falls back to the original path, so callers always get a usable file
 * name.
 */
package com.welmera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Prepares picked or cropped images for upload.
 */
public class UploadFileTask {

    private static final int MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 85;

    /**
     * Writes a JPEG copy of the image at filePath scaled down to at most 1024 px on its longer side,
     * next to the original when that folder is writable, else in the temporary folder (the app's
     * cache on a device). Returns the copy's absolute path, or filePath when the image cannot be
     * read or written.
     */
    public static String compressImage(String filePath) {
        try {
            File source = new File(filePath);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, bounds);
            // A missing or undecodable file leaves the bounds non-positive.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return filePath;
            }

            int sampleSize = 1;
            // Picks the largest power of two that keeps the longer side at least 1024. Example:
            // 4000x3000 gives 2, since 4000 / 4 = 1000 would fall below, so about 2000x1500 is
            // decoded.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return filePath;
            }

            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > MAX_SIDE) {
                // Continuing the example: scale 1024 / 2000 = 0.512 gives 1024x768. Images already
                // within 1024 are not scaled but are still re-encoded as JPEG.
                float scale = (float) MAX_SIDE / longer;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                // The scaled call may return the same bitmap, which must not be recycled while
                // still in use.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }

            File folder = source.getParentFile();
            if (folder == null || !folder.canWrite()) {
                folder = new File(System.getProperty("java.io.tmpdir"));
            }
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            // Example: "IMG_1.png" becomes "IMG_1_compressed.jpg"; a name whose only dot is its
            // first character stays whole. An existing file of that name is overwritten.
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            File target = new File(folder, name + "_compressed.jpg");
            boolean written;
            FileOutputStream out = new FileOutputStream(target);
            try {
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return written ? target.getAbsolutePath() : filePath;
        } catch (Exception e) {
            Log.e("UploadFileTask", e.toString());
            return filePath;
        }
    }
}

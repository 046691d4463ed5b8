/*
 * A screen with no layout of its own: onCreate launches the crop screen once, and onActivityResult
 * turns the crop outcome into this activity's result and finishes.
 */
package com.welmera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Date;

/**
 * Square-crops the image given as the "imageUri" extra (a file:// or content:// URI string) with
 * android-crop, and returns the cropped JPEG's absolute path as "image-path". Cancel or a failed
 * crop returns RESULT_CANCELED.
 */
public class ImageCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a re-creation the crop screen is already open and its result is still on the way.
        if (savedInstanceState == null) {
            Uri source = Uri.parse(getIntent().getStringExtra("imageUri"));
            // A timestamped name keeps successive crops from overwriting each other.
            File file = new File(getCacheDir(), "cropped" + new Date().getTime());
            Crop.of(source, Uri.fromFile(file)).asSquare().start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored and the activity stays open.
        if (requestCode == Crop.REQUEST_CROP) {
            // A result code of OK that comes without an output URI is still reported as cancelled.
            if (resultCode == RESULT_OK && data != null && Crop.getOutput(data) != null) {
                Intent result = new Intent();
                // The output is a file URI in the cache directory, so getPath gives its absolute
                // file path.
                result.putExtra("image-path", Crop.getOutput(data).getPath());
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}

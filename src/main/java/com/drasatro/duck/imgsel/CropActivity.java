/*
 * Runs without a layout: onCreate does all the work and finishes at once. show() passes the source
 * path and the target size as extras. decode() reads either a content URI or a file path. Any
 * failure or bad size ends with RESULT_CANCELED.
 */
package com.drasatro.duck.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the picked image to the box the picker asks for: the largest centred region with the box's aspect ratio,
 * scaled to width x height and written as a JPEG to the cache. The result goes back to the caller as request code
 * 21 with the file in the "crop_path" extra.
 */
public class CropActivity extends Activity {

    static final int REQUEST_CROP = 21;

    public static void show(Activity activity, String path, int width, int height) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        // Missing sizes default to 0, which the check below turns into a cancelled result.
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        try {
            Bitmap source = decode(path);
            if (source == null || width <= 0 || height <= 0) {
                setResult(RESULT_CANCELED);
            } else {
                // Width is the lesser of the full width and the width the full height allows. A
                // 4000x3000 source with a 1000x500 box gives min(4000, 6000) = 4000 and then
                // height 2000, centred with a top offset of 500.
                int cropWidth = Math.min(source.getWidth(), source.getHeight() * width / height);
                int cropHeight = cropWidth * height / width;
                Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                        (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
                File dir = new File(getCacheDir(), "crop");
                dir.mkdirs();
                // A timestamped name keeps each crop in its own file.
                File file = new File(dir, System.currentTimeMillis() + ".jpg");
                // try-with-resources closes the stream even when compress throws.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                setResult(RESULT_OK, new Intent().putExtra("crop_path", file.getPath()));
            }
        } catch (Exception e) {
            // Errors in decoding, cropping or writing all end as a cancelled result.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(String path) throws Exception {
        if (path == null) return null;
        if (path.startsWith("content://")) {
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(path))) {
                // decodeStream returns null for data it cannot decode, and onCreate treats that as
                // a cancel.
                return BitmapFactory.decodeStream(in);
            }
        }
        return BitmapFactory.decodeFile(path);
    }
}

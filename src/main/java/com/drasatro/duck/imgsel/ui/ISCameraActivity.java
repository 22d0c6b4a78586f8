/*
 * Works as a two-step chain of system activities. onCreate launches the camera with a FileProvider
 * URI pointing at a new empty file. onActivityResult then either completes with that file or
 * launches the system crop activity into a second file and completes with that one. The three
 * startForResult overloads differ only in who receives the final result. cameraFile and
 * cropImageFile are saved in onSaveInstanceState and restored in onCreate, so a recreated activity
 * can still find them when the result arrives.
 */
package com.drasatro.duck.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.drasatro.duck.imgsel.config.ISCameraConfig;
import com.drasatro.duck.util.FileUtils;
import com.drasatro.duck.imgsel.utils.LogUtils;

import java.io.File;

/**
 * Takes one photo with the system camera, crops it when the config asks, and returns its path
 * under "result". Cancelling either step returns RESULT_CANCELED.
 */
public class ISCameraActivity extends AppCompatActivity {

    /**
     * Internal request codes for the camera and crop steps; the caller's own code is only used in
     * startForResult.
     */
    private static final int REQUEST_CAMERA = 5;
    private static final int IMAGE_CROP_CODE = 1;
    public static final String INTENT_RESULT = "result";

    private ISCameraConfig config;
    private File cameraFile;
    private File cropImageFile;

    /**
     * The result is delivered to whichever activity or fragment starts this screen, under its
     * requestCode.
     */
    public static void startForResult(Activity activity, ISCameraConfig config, int requestCode) {
        Intent intent = new Intent(activity, ISCameraActivity.class);
        intent.putExtra("config", config);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, ISCameraConfig config, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ISCameraActivity.class);
        intent.putExtra("config", config);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(android.app.Fragment fragment, ISCameraConfig config, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ISCameraActivity.class);
        intent.putExtra("config", config);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ISCameraConfig) getIntent().getSerializableExtra("config");
        // Without a config the defaults apply, so the photo is returned uncropped.
        if (config == null) {
            config = new ISCameraConfig();
        }
        // Only a fresh start launches the camera. After recreation the camera result is still
        // pending, so only the file paths are restored.
        if (savedInstanceState == null) {
            camera();
        } else {
            String path = savedInstanceState.getString("camera_path");
            if (path != null) cameraFile = new File(path);
            String cropPath = savedInstanceState.getString("crop_path");
            if (cropPath != null) cropImageFile = new File(cropPath);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) outState.putString("camera_path", cameraFile.getAbsolutePath());
        if (cropImageFile != null) outState.putString("crop_path", cropImageFile.getAbsolutePath());
    }

    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to take a photo, the screen cancels at once.
        if (intent.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cameraFile = new File(FileUtils.createRootPath(this) + "/" + System.currentTimeMillis() + ".jpg");
        LogUtils.e(cameraFile.getAbsolutePath());
        // The file exists, empty, before the camera writes to it; on cancel an empty file is
        // deleted below.
        FileUtils.createFile(cameraFile);
        // The authority must match the FileProvider the image list screen uses.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".image_provider", cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app read and write the granted URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void crop(File source) {
        // A separate timestamped file receives the crop, leaving the camera photo in place.
        cropImageFile = new File(FileUtils.createRootPath(this) + "/" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".image_provider", source);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", config.aspectX);
        intent.putExtra("aspectY", config.aspectY);
        intent.putExtra("outputX", config.outputX);
        intent.putExtra("outputY", config.outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data false, the crop is expected in EXTRA_OUTPUT rather than as a bitmap in
        // the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropImageFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, IMAGE_CROP_CODE);
    }

    private void complete(File image) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_RESULT, image.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result from either step cancels. The camera file is deleted only when nothing
        // was written to it.
        if (resultCode != RESULT_OK) {
            if (cameraFile != null && cameraFile.length() == 0) cameraFile.delete();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Once the photo is taken, it is cropped when the config asks for it and otherwise
        // returned as is.
        if (requestCode == REQUEST_CAMERA) {
            if (config.needCrop) {
                crop(cameraFile);
            } else {
                complete(cameraFile);
            }
        } else if (requestCode == IMAGE_CROP_CODE) {
            complete(cropImageFile);
        }
    }
}

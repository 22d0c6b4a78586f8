/*
 * Shows a three-column grid of the device's images, with a folder list that slides down over it,
 * and hands the user's choice back to the caller through setResult. The config comes from the
 * launching intent; loadData builds both adapters and checkPermission either loads images at once
 * or asks for the media permission, whose grant comes back through onRequestPermissionsResult and
 * onAllow to loadImage. A grid tap opens the camera for a path-less item, toggles a selection in
 * multi-select mode, opens CropActivity, or returns the image at once. Folder taps replace the
 * grid's contents. Replies from the camera and the crop screens arrive in onActivityResult; there
 * and in exit, on Android Q and above, images are first copied into an app-private directory so
 * the caller receives plain file paths.
 */
package com.drasatro.duck.imgsel;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.imgsel.bean.Folder;
import com.drasatro.duck.imgsel.bean.Image;
import com.drasatro.duck.imgsel.config.ISListConfig;
import com.drasatro.duck.util.FileUtils;
import com.drasatro.duck.imgsel.utils.LogUtils;
import com.drasatro.duck.manager.PermissionManager;
import com.drasatro.duck.permission.DuckPermissionManager;
import com.drasatro.duck.permission.OnHandlePermissionListener;
import com.drasatro.duck.util.KeyboardUtils;
import com.drasatro.duck.util.ToastUtils;
import com.drasatro.duck.util.UI;
import com.drasatro.duck.util.UIKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择
 */

public class ImageList2Activity extends BaseActivity2 implements OnHandlePermissionListener {

    private static final int CAMERA_REQUEST_CODE = 2;
    /**
     * 系统裁剪请求码
     */
    private static final int IMAGE_CROP_CODE = 1;
    /**
     * 拍照请求码
     */
    private static final int REQUEST_CAMERA = 5;
    /**
     * 图片加载全部图片
     */
    private final static int LOADER_ALL = 0;
    /**
     * 图片分类
     */
    private final static int LOADER_CATEGORY = 1;
    /**
     * 返回图片地址的key
     */
    public static final String INTENT_RESULT = "result";
    /**
     * 图片列表
     */
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.rv_folder)
    RecyclerView mRvFolder;
    @BindView(R.id.view_dialog_shadow)
    View mViewDialogShadow;
    @BindView(R.id.ll_title)
    LinearLayout mLlTitle;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_arrow)
    ImageView mIvArrow;

    /**
     * Cleared and refilled by exit and by the camera branch of onActivityResult, then sent back
     * under the "result" extra.
     */
    private ArrayList<String> result = new ArrayList<>();
    /**
     * Created once in loadImage and reused, so a later permission grant reloads through the same
     * loader instead of building another.
     */
    private CursorLoaderFileManager1 mCursorLoader;
    private ImageAdapter mAdapter;
    @BindView(R.id.iss_confirm)
    TextView mTvConfirm;
    /**
     * Camera output file below Android Q; onActivityResult reads it back, so it must still be set
     * when the camera returns.
     */
    private File tempFile;
    /**
     * Set by crop and read when the IMAGE_CROP_CODE reply arrives.
     */
    private File cropImageFile;
    private boolean hasFolderGened = false;
    /**
     * Read from the intent in onCreateBefore and dereferenced by nearly every method here, so the
     * activity must be started with a "config" extra, as startForResult does.
     */
    private ISListConfig config;
    /**
     * On Android Q and above, holds the string form of the MediaStore Uri the camera writes into;
     * it is later passed to CropActivity or copied to a file.
     */
    private String cameraPath = null;
    private ImageSelFolderRVAdapter mFolderAdapter;

    /**
     * The config travels as a Serializable extra under "config", the key onCreateBefore reads;
     * requestCode identifies the reply in the caller's onActivityResult.
     */
    public static void startForResult(Activity activity, ISListConfig config, int requestCode) {
        Intent intent = new Intent(activity, ImageList2Activity.class);
        intent.putExtra("config", config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateBefore() {
        config = (ISListConfig) getIntent().getSerializableExtra("config");
    }

    @Override
    protected void loadData() {

        // The grid has three columns, and with no item animator, selection changes redraw in place
        // without change animations.
        mAdapter = new ImageAdapter(this, Glide.with(this));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);

        mFolderAdapter = new ImageSelFolderRVAdapter(this);
        mRvFolder.setLayoutManager(new LinearLayoutManager(this));
        mRvFolder.setAdapter(mFolderAdapter);

        // In multi-select mode the confirm button shows count and limit, for example "确定(0/9)"
        // when maxNum is 9. In single-select mode it is hidden and the adapter switches to single
        // selection, because a tap then crops or returns directly.
        if (config.multiSelect) {
            mTvConfirm.setText("确定".concat("(").concat(String.valueOf(mAdapter.getSelectImages().size())).concat("/").concat(String.valueOf(config.maxNum)).concat(")"));
        } else {
            mTvConfirm.setVisibility(View.GONE);
            mAdapter.setSingleSelect(true);
        }
        // Dismissed in the loader's finish callback once images arrive.
        showLoadingDialog("加载中");
        checkPermission();
    }

    /**
     * Android 13 and above need READ_MEDIA_IMAGES, older versions READ_EXTERNAL_STORAGE. If the
     * permission is already held, images load now; otherwise request code 1 is sent and a grant
     * comes back through onRequestPermissionsResult to onAllow.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (DuckPermissionManager.hasPermission(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                loadImage();
            } else {
                DuckPermissionManager.requestPermissions(this, Manifest.permission.READ_MEDIA_IMAGES, 1);
            }
        } else {
            if (DuckPermissionManager.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                loadImage();
            } else {
                //request permission
                DuckPermissionManager.requestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, 1);
            }
        }
    }

    private void loadImage() {
        if (mCursorLoader == null) {
            mCursorLoader = new CursorLoaderFileManager1(ImageList2Activity.this, new CursorLoaderFileManager1.Callback() {
                @Override
                public void finish(List<Image> images, List<Folder> folders) {
                    dismissLoadingDialog();
                    // The click handler sends any item that is null or has an empty path to
                    // showCameraAction, so this placeholder at index 0 becomes the camera cell as
                    // long as its path is empty.
                    images.add(0, new Image());
                    mAdapter.resetItem(images);
                    mFolderAdapter.setNewInstance(folders);
                }

                @Override
                public void onCameraPicker(Image mImage) {

                }
            });
        }
        // Runs on every call, including repeats after a permission grant, through the one cached
        // loader.
        mCursorLoader.loadImage();
    }


    @Override
    protected void initListener() {
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long itemId) {
                Image image = mAdapter.getItem(position);
                // Covers both the placeholder from loadImage and the null items that folder
                // switching inserts.
                if (image == null || TextUtils.isEmpty(image.path)) {
                    showCameraAction();
                } else {
                    if (config.multiSelect) {
                        // A new image is refused once the limit is reached. For example, with
                        // maxNum 9 and 9 selected, tapping a tenth image shows the toast, while
                        // tapping one of the 9 still reaches setSelectImage so it can be changed.
                        if (mAdapter.getSelectImages().size() >= config.maxNum && !mAdapter.getSelectImages().contains(image)) {
                            ToastUtils.showToast(ImageList2Activity.this, getString(R.string.maxnum, config.maxNum));
                        } else {
                            mAdapter.setSelectImage(image, position);
                            mTvConfirm.setText("确定".concat("(").concat(String.valueOf(mAdapter.getSelectImages().size())).concat("/").concat(String.valueOf(config.maxNum)).concat(")"));
                        }
                    } else {
                        //裁剪
                        if (config.needCrop) {
                            // The crop box is the screen width minus 100dp, with height taken from
                            // the aspect ratio. For example, a 1080px screen at 3x density gives
                            // 1080 − 300 = 780, and aspectX 4, aspectY 3 gives 3·780/4 = 585. The
                            // integer division truncates, and aspectX must not be 0.
                            int aspectX = config.aspectX;
                            int aspectY = config.aspectY;
                            int width = UIKt.getScreenWidth() - UI.dipToPx(getApplicationContext(), 100);
                            int height = (aspectY * width / aspectX);
                            CropActivity.show(ImageList2Activity.this, image.path, width, height);
                        } else {
                            // In single-select mode without cropping, the tapped image is selected
                            // and returned straight away through exit.
                            mAdapter.setSelectImage(image, position);
                            exit();
                        }
                    }
                }
            }
        });
        mFolderAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Folder folder = mFolderAdapter.getItem(position);
                mFolderAdapter.setSelected(folder);
                List<Image> images = new ArrayList<>();
                // Every folder but the first gets a null item at the front, which the grid click
                // handler treats as the camera cell. Position 0 is added as is.
                if (position != 0) images.add(null);
                images.addAll(folder.images);
                mAdapter.resetItem(images);
                mTvTitle.setText(folder.name);
                // Closes the folder panel after the grid has been refilled.
                dismissDialog();
            }
        });
    }

    /**
     * Inserts an empty image row into MediaStore and returns its content Uri: the external table
     * when storage is mounted, the internal one otherwise. The camera writes the photo into this
     * row. The insert may return null, which the caller checks.
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * 拍照获取图片
     */
    private void showCameraAction() {
        // The camera result counts as one more image, so it is refused once the selection is
        // already at maxNum.
        if (config.maxNum <= mAdapter.getSelectImages().size()) {
            ToastUtils.showToast(ImageList2Activity.this, getString(R.string.maxnum, config.maxNum));
            return;
        }
        PermissionManager.checkCameraPermission(ImageList2Activity.this, new PermissionManager.OnCheckPermissionListener() {
            @Override
            public void onGranted() {
                // Checked again inside the callback, so the camera is only launched once the
                // permission is actually held.
                if (!PermissionManager.hasCameraPermission(ImageList2Activity.this))
                    return;
                // On Android Q and above the camera writes into a new MediaStore row, and its Uri
                // string is kept in cameraPath for onActivityResult. If the insert returns null,
                // nothing is launched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri uri = createImageUri();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (uri != null) {
                        cameraPath = uri.toString();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, REQUEST_CAMERA);
                    }
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // Below Android Q a timestamped .jpg is created under the app's root path
                        // and exposed through the FileProvider authority packageName +
                        // ".image_provider". Read and write access is granted to every activity
                        // that can handle the capture intent, because the Uri goes in EXTRA_OUTPUT
                        // and not in the intent data.
                        tempFile = new File(FileUtils.createRootPath(ImageList2Activity.this) + "/" + System.currentTimeMillis() + ".jpg");
                        LogUtils.e(tempFile.getAbsolutePath());
                        FileUtils.createFile(tempFile);
                        Uri uri = FileProvider.getUriForFile(ImageList2Activity.this, getPackageName() + ".image_provider", tempFile);
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } else {
                        ToastUtils.showToast(ImageList2Activity.this, getString(R.string.open_camera_failure));
                    }
                }
            }
        });
    }

    /**
     * 动画 弹出
     */
    private void showDialog() {
        // The folder list starts one full height above its resting place and slides to translation
        // 0 over 300 ms, while the shadow's alpha is 1 − |value|/height. For example, with a
        // height of 600, a value of −300 gives ratio 0.5 and alpha 0.5.
        int startY = mRvFolder.getMeasuredHeight() * -1;
        int endY = 0;
        int rvHeight = mRvFolder.getMeasuredHeight();
        int shadowImageHeight = UI.dipToPx(this, 48);
        int statusHeight = UI.getStatusHeight(this);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startY, endY);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // After the views are unbound this field is null, so the animator cancels itself
                // instead of touching cleared views.
                if (mRvFolder == null) {
                    animation.cancel();
                    return;
                }
                int value = (int) animation.getAnimatedValue();
                float ratio = Math.abs(value) * 1.0f / Math.abs(startY);
                mViewDialogShadow.setAlpha(1 - ratio);
                mRvFolder.setTranslationY(value);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The arrow flips to 180° and the title stays disabled until the slide ends, so
                // another tap cannot start a second animation halfway through.
                mIvArrow.startAnimation(AnimationUtils.loadAnimation(ImageList2Activity.this, R.anim.rotate_exit));
                mIvArrow.setRotation(180);
                mLlTitle.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Null-checked because the views may have been unbound before the animation ends.
                if (mLlTitle != null) mLlTitle.setEnabled(true);
            }
        });
        valueAnimator.start();
    }

    /**
     * 动画 消失
     */
    private void dismissDialog() {
        int startY = mRvFolder.getMeasuredHeight() * -1;
        int endY = 0;
        int rvHeight = mRvFolder.getMeasuredHeight();
        int shadowImageHeight = UI.dipToPx(this, 48);
        int statusHeight = UI.getStatusHeight(this);
        // Runs the opening animation in reverse, from 0 to −height, so the ratio climbs from 0 to
        // 1 and the shadow fades out.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, startY);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mRvFolder == null) {
                    animation.cancel();
                    return;
                }
                int value = (int) animation.getAnimatedValue();
                float ratio = Math.abs(value) * 1.0f / Math.abs(startY);
                mViewDialogShadow.setAlpha(1 - ratio);
                mRvFolder.setTranslationY(value);
                // The last frame lands exactly on startY, so the ratio becomes exactly 1 and both
                // views are hidden. After that the shadow no longer takes clicks and onViewClicked
                // sees the panel as closed.
                if (ratio == 1) {
                    mViewDialogShadow.setVisibility(View.INVISIBLE);
                    mRvFolder.setVisibility(View.INVISIBLE);
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mIvArrow.startAnimation(AnimationUtils.loadAnimation(ImageList2Activity.this, R.anim.rotate_exit));
                mIvArrow.setRotation(0);
                mLlTitle.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mLlTitle != null) mLlTitle.setEnabled(true);
            }
        });
        valueAnimator.start();

    }


    /**
     * Collects the selected images' paths in the adapter's selection order and returns them as a
     * string list.
     */
    public void exit() {
        Intent i = new Intent();
        result.clear();
        List<String> imagePathList = new ArrayList<>();
        for (int i1 = 0; i1 < mAdapter.getSelectImages().size(); i1++) {
            String imagePath = mAdapter.getSelectImages().get(i1).path;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String targetPath = getFilesDir() + "/android_q_cache/";
                // Clearing only at index 0 empties the cache left by earlier runs but keeps the
                // copies this loop has already made.
                if (i1 == 0) {
                    FileUtils.clearDir(targetPath);//这里专门清除过
                }
                /**
                 * 因为安卓Q以上android/data文件夹不能直接读写了，所以用的这个方法，
                 * 所以目标文件夹自己手动创建，免得报错
                 */
                File file = new File(targetPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Each copy is named with the current time in milliseconds plus the image's name.
                targetPath = targetPath + System.currentTimeMillis() + mAdapter.getSelectImages().get(i1).name;
                /**
                 * @param this       上下文
                 * @param imagePath  sd卡文件路径
                 * @param targetPath 目标文件的路径
                 */
                FileUtils.copyFileSourceAndroidQ(ImageList2Activity.this, imagePath, targetPath);
                File copiedFile = new File(targetPath);
                if (copiedFile.exists()) {
                    long size = copiedFile.length();
                }
                // From here on, the list holds the private copy's path instead of the original
                // one.
                imagePath = targetPath;//方便统一对targetPath处理
                imagePathList.add(imagePath);
            } else {
                imagePathList.add(imagePath);
            }
        }
        result.addAll(imagePathList);
        // The list goes under "result", the same key as INTENT_RESULT, but as a string list. The
        // crop replies put a single string under that key.
        i.putStringArrayListExtra("result", result);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @OnClick({R.id.iv_back, R.id.ll_title, R.id.iss_confirm, R.id.view_dialog_shadow})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_title:
                // The title bar toggles the panel. Before it opens, both views are made VISIBLE
                // again, because dismissDialog leaves them INVISIBLE.
                if (mRvFolder.getVisibility() == View.VISIBLE) {
                    dismissDialog();
                } else {
                    mViewDialogShadow.setVisibility(View.VISIBLE);
                    mRvFolder.setVisibility(View.VISIBLE);
                    showDialog();
                }
                break;
            case R.id.view_dialog_shadow:
                dismissDialog();
                break;
            case R.id.iss_confirm:
                // Confirming needs at least one selected image; otherwise a toast is shown and the
                // screen stays.
                if (mAdapter.getSelectImages().size() > 0) {
                    exit();
                } else {
                    ToastUtils.showToast(ImageList2Activity.this, getString(R.string.minnum));
                }
                break;
        }
    }

    /**
     * 调用系统裁剪
     */
    private void crop(String imagePath) {
        // Output goes to a timestamped .jpg under the app's root path, and the reply comes back
        // with IMAGE_CROP_CODE. On Android Q and above imagePath is parsed as a Uri string; below
        // that, the file is resolved to a MediaStore Uri by getImageContentUri.
        cropImageFile = new File(FileUtils.createRootPath(ImageList2Activity.this) + "/" + System.currentTimeMillis() + ".jpg");
        //com.android.camera.action.CROP这个action是调用系统裁剪功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.setDataAndType(Uri.parse(imagePath), "image/*");
        } else {
            intent.setDataAndType(getImageContentUri(new File(imagePath)), "image/*");
        }
        intent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
        intent.putExtra("aspectX", config.aspectX); // 宽高比例，根据自己要求修改
        intent.putExtra("aspectY", config.aspectY);
        intent.putExtra("outputX", config.outputX); // 裁减区的宽
        intent.putExtra("outputY", config.outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropImageFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, IMAGE_CROP_CODE);
    }

    /**
     * 根据文件路径获取媒体库Uri，不存在时插入
     */
    public Uri getImageContentUri(File imageFile) {

        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                if (cursor != null) {
                    cursor.close();
                }
                return getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        }
    }

    /**
     * 完成
     */
    private void complete(Image image) {
        // The path goes out as one string under INTENT_RESULT. A null image still gives RESULT_OK,
        // just without the extra.
        Intent intent = new Intent();
        if (image != null)
            intent.putExtra(INTENT_RESULT, image.path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_CROP_CODE && resultCode == RESULT_OK) { //如果是系统裁剪就直接调完成
            // The system crop wrote into cropImageFile, which crop set before launching.
            complete(new Image(cropImageFile.getPath(), cropImageFile.getName()));
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // A photo that needs cropping goes to CropActivity with the same size formula as a
            // grid tap. The source is cameraPath on Android Q and above and tempFile below, and
            // the reply arrives with CropActivity.REQUEST_CROP.
            if (config.needCrop) {
                int aspectX = config.aspectX;
                int aspectY = config.aspectY;
                int width = UIKt.getScreenWidth() - UI.dipToPx(getApplicationContext(), 100);
                int height = (aspectY * width / aspectX);
                CropActivity.show(ImageList2Activity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? cameraPath : tempFile.getAbsolutePath(), width, height);
                return;
            }
            //多选改单选
            config.multiSelect = false;
            Intent i = new Intent();
            result.clear();
            // On Android Q and above the cache directory is emptied, and the photo is copied from
            // its MediaStore Uri into a timestamped .jpg there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String targetPath = getFilesDir() + "/android_q_cache/";
                FileUtils.clearDir(targetPath);//这里专门清除过
                /**
                 * 因为安卓Q以上android/data文件夹不能直接读写了，所以用的这个方法，
                 * 所以目标文件夹自己手动创建，免得报错
                 */
                File file = new File(targetPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                targetPath = targetPath + System.currentTimeMillis() + ".jpg";
                /**
                 * @param this       上下文
                 * @param cameraPath 拍照图片的Uri
                 * @param targetPath 目标文件的路径
                 */
                FileUtils.copyFileSourceAndroidQ(ImageList2Activity.this, cameraPath, targetPath);
                result.add(targetPath);
            } else {
                // Below Android Q the camera wrote straight into tempFile, so its path is returned
                // as is.
                result.add(tempFile.getAbsolutePath());
            }
            i.putStringArrayListExtra("result", result);
            setResult(Activity.RESULT_OK, i);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == CropActivity.REQUEST_CROP) {
            // CropActivity sends its output path under "crop_path", which is passed on under
            // INTENT_RESULT; data must be present for this branch.
            String path = data.getStringExtra("crop_path");
            Intent i = new Intent();
            i.putExtra(INTENT_RESULT, path);
            setResult(RESULT_OK, i);
            finish();
        }
        else if (requestCode != REQUEST_CAMERA) {
            // Any other reply except one from the camera closes the picker, including a cancelled
            // crop. A cancelled camera shot leaves the grid open.
            finish();
        }
    }

    @Override
    public void onAllow(int requestCode) {
        // Loads images whatever the request code, since checkPermission only ever asks with code
        // 1.
        loadImage();
    }

    @Override
    public void onRefuse(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on with this activity as the listener, whose onAllow starts the
        // image load.
        DuckPermissionManager.handleResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every view id that the binding looks up, or binding fails.
        return R.layout.activity_img_sel2;
    }

    @Override
    protected boolean isButterKnife() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onActivityResult clears multiSelect after a camera shot, so this branch is skipped on
        // that path.
        if (config.multiSelect) {
            KeyboardUtils.showSoftInput();
        }
    }
}

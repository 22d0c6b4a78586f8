/*
 * Queries the device's media store for image rows on a background thread, newest first, turns each
 * row into an Image, and groups the images into folders keyed by parent directory, with an
 * all-images folder placed first. Callers may set a camera file name with setCamImageName before
 * loadImage, and run then marks a matching newest image as selected. Results, or empty lists when
 * there are no rows or an exception occurs, go to the Callback through UIKt.runMainThread, and the
 * cursor is closed on every path. mSelectedImage carries selections across loads, so reloaded rows
 * keep their selected state.
 */
package com.drasatro.duck.imgsel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drasatro.duck.imgsel.bean.Folder;
import com.drasatro.duck.imgsel.bean.Image;
import com.drasatro.duck.util.IO;
import com.drasatro.duck.util.UIKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 游标异步加载图片数据
 *
 */
final class CursorLoaderFileManager1 implements Runnable {

    /**
     * Both methods are called from inside the runMainThread block in run: finish first, then
     * onCameraPicker only when exactly one image matched the camera name.
     */
    interface Callback {
        void finish(List<Image> images, List<Folder> folders);

        void onCameraPicker(Image image);
    }

    private final Callback mCallback;
    private final Context mContext;
    /**
     * Name or content path of a freshly captured photo; cleared after onCameraPicker fires, so a
     * later reload does not report the same capture again.
     */
    private String mCamImageName;
    /**
     * Never cleared here, so images selected in earlier loads stay in it and re-mark matching rows
     * on the next run.
     */
    List<Image> mSelectedImage = new ArrayList<>();

    CursorLoaderFileManager1(Context mContext, Callback mCallback) {
        this.mContext = mContext;
        this.mCallback = mCallback;
    }

    void setCamImageName(String mCamImageName) {
        this.mCamImageName = mCamImageName;
    }

    /**
     * Each call starts a new thread running run; overlapping calls share mSelectedImage and
     * mCamImageName.
     */
    void loadImage() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            Uri queryUri = MediaStore.Files.getContentUri("external");

            String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")";
            String[] selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};

            String[] PROJECTION = new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.SIZE,
            };

            // Sorting by DATE_MODIFIED descending puts the newest file first, which is why the
            // camera name check below only looks at the first kept row.
            String ORDER_BY = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

            cursor = mContext.getContentResolver().query(queryUri, PROJECTION, selection, selectionArgs, ORDER_BY);
            // An empty or missing result still reports finish, with empty lists, on the main thread.
            if (cursor == null || cursor.getCount() == 0 || mCallback == null) {
                if (mCallback != null) {
                    UIKt.runMainThread(true, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            mCallback.finish(new ArrayList<Image>(), new ArrayList<Folder>());
                            return null;
                        }
                    });
                }
                return;
            }
            List<Image> images = new ArrayList<>();
            Map<String, Folder> folderMap = new HashMap<>();
            Folder allImageFolder = new Folder();
            allImageFolder.setName("所有图片");
            allImageFolder.setPath("");
            // Cleared after the first kept row, so the all-images cover is the newest image.
            boolean isAddAllImageFolder = true;
            // Becomes true after the first kept row is checked, whether or not it matched, so only
            // the newest image can match the camera name.
            boolean isFindCameraImagePath = false;

            while (cursor.moveToNext()) {
                int id_idx = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int _data_idx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int _name_idx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int _date_idx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                int _mime_idx = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                int _size_idx = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                int _duration_idx = cursor.getColumnIndex("duration");

                String id = cursor.getString(id_idx);
                String path = cursor.getString(_data_idx);
                // Parent name and path come from the DATA file path before it may be rewritten to
                // a content URI below, so grouping still follows real directories.
                String parentName = getParentName(path);
                String parentPath = getParentPath(path);
                String name = cursor.getString(_name_idx);
                long date = cursor.getLong(_date_idx);
                String mime = cursor.getString(_mime_idx);
                long size = cursor.getLong(_size_idx);


                // Rows without a file path or MIME type are dropped and appear in no folder.
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mime)) {
                    continue;
                }
                // 适配安卓Q
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri android_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    path = android_uri.buildUpon().appendPath(String.valueOf(id)).build().toString();
                }
                Image image = new Image();
                image.setPath(path);
                image.setName(name);
                // The id is set to the image media-type constant, not the row id; ImageAdapter
                // renders a non-zero id as an image cell and zero as the camera cell.
                image.setId(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                if (isAddAllImageFolder) {
                    allImageFolder.setAlbumPath(image.getPath());
                    isAddAllImageFolder = false;
                }
                images.add(image);

                if (mCamImageName != null && !isFindCameraImagePath) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q and later the camera name is compared, ignoring case, with the
                        // content URI; earlier versions compare it with the display name.
                        if (mCamImageName.equalsIgnoreCase(image.getPath())) {
                            image.setSelect(true);
                            mSelectedImage.add(image);
                        }
                    } else {
                        if (mCamImageName.equals(image.getName())) {
                            image.setSelect(true);
                            mSelectedImage.add(image);
                        }
                    }
                    isFindCameraImagePath = true;
                }

                // Any row whose path equals one already in mSelectedImage is marked selected, so a
                // reload keeps earlier picks checked.
                if (mSelectedImage != null && mSelectedImage.size() > 0) {
                    for (Image ig : mSelectedImage) {
                        if (ig.getPath().equals(image.getPath())) {
                            image.setSelect(true);
                        }
                    }
                }


                // An empty parent path always creates a new folder and replaces any earlier one
                // under the empty key. Example: /storage/DCIM/Camera/a.jpg creates folder Camera
                // with path /storage/DCIM/Camera the first time, and later images from that
                // directory are appended to it.
                if (TextUtils.isEmpty(parentPath) || !folderMap.containsKey(parentPath)) {
                    Folder folder = new Folder();
                    folder.getImages().add(image);
                    folder.setName(parentName);
                    folder.setPath(parentPath);
                    folder.setAlbumPath(image.getPath());
                    folderMap.put(parentPath, folder);
                } else {
                    Folder folder = folderMap.get(parentPath);
                    if (folder != null) {
                        folder.getImages().add(image);
                    }
                }
            }
            // The all-images folder holds the same list instance passed to finish and comes first;
            // directory folders follow in HashMap iteration order, which is not sorted.
            allImageFolder.setImages(images);
            final List<Folder> folders = new ArrayList<>();
            folders.add(allImageFolder);
            for (String key : folderMap.keySet()) {
                folders.add(folderMap.get(key));
            }
            UIKt.runMainThread(true, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    mCallback.finish(images, folders);
                    if (mCamImageName != null) {
                        // Because mSelectedImage keeps earlier selections, onCameraPicker is
                        // skipped whenever more than one image is selected.
                        if (mSelectedImage != null && mSelectedImage.size() == 1) {
                            mCallback.onCameraPicker(mSelectedImage.get(0));
                            mCamImageName = null;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading still ends in finish with empty lists when a callback is
            // set.
            UIKt.runMainThread(true, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (mCallback == null) return null;
                    mCallback.finish(new ArrayList<Image>(), new ArrayList<Folder>());
                    return null;
                }
            });
        } finally {
            // Reached after an early return, a normal finish or an exception alike.
            if (cursor != null) {
                IO.close(cursor);
            }
        }
    }

    /**
     * Returns the second-to-last slash-separated segment: /storage/DCIM/Camera/a.jpg splits into
     * "", storage, DCIM, Camera, a.jpg and yields Camera; empty or slash-free paths yield "".
     */
    private String getParentName(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return "";
            }
            if (!path.contains("/")) {
                return "";
            }
            String[] paths = path.split("/");
            if (paths.length < 2) {
                return "";
            }
            return paths[paths.length - 2];
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Cuts at the last slash, so /storage/DCIM/Camera/a.jpg gives /storage/DCIM/Camera and /a.jpg
     * gives ""; a slash-free path throws on index -1 and is returned unchanged, and a null path
     * returns null.
     */
    private String getParentPath(String path) {
        try {
            return path.substring(0, path.lastIndexOf("/"));
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

}

/*
 * Queries MediaStore on a background thread for non-empty image files, newest first, and builds an
 * all-photos folder plus one folder per parent directory. loadImage starts the thread, which runs
 * run; the image and folder lists go back through Callback.finish by way of UIKt.runMainThread.
 * setCamImageName should be called before loadImage so the newest image can be matched as a camera
 * shot and reported through onCameraPicker. mSelectedImage persists across loads of one instance,
 * so earlier selections are marked again on each reload.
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
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.UIKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class CursorLoaderFileManager implements Runnable {

    private final Context mContext;
    private final Callback mCallback;

    private String mCamImageName;
    /**
     * Compared by path against every loaded image, so its entries must have non-null paths or the
     * loop in run throws and the error branch reports empty lists.
     */
    List<Image> mSelectedImage = new ArrayList<>();

    public CursorLoaderFileManager(Context context, Callback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    void setCamImageName(String camImageName) {
        this.mCamImageName = camImageName;
    }

    /**
     * Each call starts a new thread, so overlapping calls can run two queries that share
     * mSelectedImage and mCamImageName.
     */
    void loadImage() {
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            Uri requestUri = MediaStore.Files.getContentUri("external");
            final String selection = "(" +
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + " OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")"
                    + " AND " +
                    MediaStore.MediaColumns.SIZE
                    + ">0";
            final String[] selectionArgs = new String[]{
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            };

            String order = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            String[] projection = new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.SIZE,
            };
            cursor = mContext.getContentResolver().query(requestUri, projection, selection,
                    selectionArgs, order);
            int count = cursor == null ? 0 : cursor.getCount();
            TLog.e("logcat", "count:" + count + "--cursor:" + cursor);
            // With no rows or no callback, finish gets an empty image list and a null folder list,
            // which differs from the error branch's two empty lists.
            if (count == 0 || mCallback == null) {
                UIKt.runMainThread(true, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (mCallback == null) return null;
                        mCallback.finish(new ArrayList(), null);
                        return null;
                    }
                });

                return;
            }
            final List<Image> images = new ArrayList<>();
            final List<Folder> folders = new ArrayList<>();
            final Map<String, Folder> map = new HashMap<>();
            Image image;
            // Shows every image and is always placed first in the folder list; its cover is the
            // first image kept by the loop, which is the newest because of the DATE_MODIFIED DESC
            // order.
            Folder allFolder = new Folder();
            allFolder.setName("全部照片");
            allFolder.setPath("");
            boolean first = true;
            boolean findCurrentImage = false;
            while (cursor.moveToNext()) {
                TLog.e("logcat", "cursor.moving...");

                int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int dateTime = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                int mimeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);

                String id = cursor.getString(idIndex);
                final String path = cursor.getString(dataIndex);
                final String parent = getParentName(path);
                String folderPath = getParentPath(path);
                final String name = cursor.getString(nameIndex);
                long dateModified = cursor.getLong(dateTime);
                final String minType = cursor.getString(mimeIndex);
                long size = cursor.getLong(sizeIndex);
                // Rows without a path or MIME type, and GIFs judged only by a lowercase ".gif"
                // display-name suffix, are skipped before any folder or selection work.
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(minType)) continue;
                if (name != null && name.endsWith(".gif")) continue;
                String finalPath = path;
                // On API 29 images are addressed by content uri instead of file path
                if (Build.VERSION.SDK_INT == 29) {
                    // For example, id 42 gives the images content uri with "/42" appended, so
                    // paths on API 29 are uris and not file paths.
                    finalPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(id)).build().toString();
                }
                image = new Image();
                image.setPath(finalPath);
                image.setName(name);
                image.setId(1);
                if (first) {
                    allFolder.setAlbumPath(image.getPath());
                    first = false;
                }
                images.add(image);
                // Only the first kept row, the newest image, is compared with the camera name,
                // because findCurrentImage turns true after that row whether or not it matched.
                // API 29 compares the uri path ignoring case, other levels compare the display
                // name.
                if (mCamImageName != null && !findCurrentImage) {
                    if (Build.VERSION.SDK_INT == 29) {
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
                    findCurrentImage = true;
                }

                // This re-marks any image whose path equals an entry in mSelectedImage, including
                // selections left over from earlier loads.
                if (mSelectedImage != null && mSelectedImage.size() > 0) {
                    for (Image im : mSelectedImage) {
                        if (im.getPath().equals(image.getPath())) {
                            image.setSelect(true);
                        }
                    }
                }
                // The first image of each parent directory creates that folder and becomes its
                // cover. An empty folderPath always makes a new folder, replacing any earlier one
                // under the empty key.
                if (TextUtils.isEmpty(folderPath) || !map.containsKey(folderPath)) {
                    Folder folder = new Folder();
                    folder.getImages().add(image);
                    folder.setName(parent);
                    folder.setPath(folderPath);
                    folder.setAlbumPath(image.getPath());
                    map.put(folderPath, folder);

                } else {
                    Folder folder = map.get(folderPath);
                    if (folder == null) {
                        continue;
                    }
                    folder.getImages().add(image);
                }

            }
            TLog.e("logcat", "image-size:" + images.size());
            allFolder.setImages(images);
            folders.add(allFolder);
            // HashMap iteration order decides the order of the directory folders after the
            // all-photos entry.
            for (String key : map.keySet()) {
                folders.add(map.get(key));
            }
            UIKt.runMainThread(true, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    mCallback.finish(images, folders);
                    // onCameraPicker fires only when exactly one image is selected. Clearing
                    // mCamImageName afterwards keeps a later reload from reporting the same camera
                    // image again.
                    if (mCamImageName != null
                            && mSelectedImage != null
                            && mSelectedImage.size() == 1) {
                        mCallback.onCameraPicker(mSelectedImage.get(0));
                        mCamImageName = null;
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            TLog.e("logcat", "e:" + e.getMessage());
            e.printStackTrace();
            // Any failure during the query or the loop, including null column values or a selected
            // image with a null path, ends here with two empty lists.
            UIKt.runMainThread(true, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (mCallback == null) return null;
                    mCallback.finish(new ArrayList<>(), new ArrayList<>());
                    return null;
                }
            });
        } finally {
            if (cursor != null) {
                IO.close(cursor);
            }
        }
    }

    /**
     * Returns the second-to-last segment, so "/storage/emulated/0/DCIM/a.jpg" gives "DCIM". A path
     * such as "a.jpg" or "a/" gives "", because split drops trailing empty parts.
     */
    private String getParentName(String path) {
        if (TextUtils.isEmpty(path)) return "";
        if (!path.contains("/")) return "";
        String[] s = path.split("/");
        if (s.length < 2) return "";
        return s[s.length - 2];
    }

    /**
     * Cuts at the last slash, so "/storage/emulated/0/DCIM/a.jpg" gives
     * "/storage/emulated/0/DCIM". This string is the map key that groups images into folders.
     */
    private String getParentPath(String path) {
        if (TextUtils.isEmpty(path) || !path.contains("/")) return "";
        return path.substring(0, path.lastIndexOf("/"));
    }

    public interface Callback {
        void finish(List<Image> images, List<Folder> folders);

        void onCameraPicker(Image image);
    }
}

/*
 * Process-wide entry point that holds the ImageLoader set by init and starts the list or camera
 * screens, choosing the launch call by the runtime type of the context object. displayImage does
 * nothing when no loader is set, and the navigation methods do nothing for unsupported context
 * types.
 */
package com.drasatro.duck.imgsel;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.drasatro.duck.imgsel.common.ImageLoader;
import com.drasatro.duck.imgsel.config.ISCameraConfig;
import com.drasatro.duck.imgsel.config.ISListConfig;
import com.drasatro.duck.imgsel.ui.ISCameraActivity;

/**
 * 外部调用接口入口
 *
 */
public class ISNav {

    private static ISNav instance;
    private ImageLoader loader;

    /**
     * Creates the single instance on first use, checking again inside the class lock so racing
     * first callers create it once.
     */
    public static ISNav getInstance() {
        if (instance == null) {
            synchronized (ISNav.class) {
                if (instance == null) {
                    instance = new ISNav();
                }
            }
        }
        return instance;
    }

    public void init(ImageLoader loader) {
        this.loader = loader;
    }

    /**
     * Does nothing until init has supplied a loader.
     */
    public void displayImage(Context context, String path, ImageView imageView) {
        if (this.loader != null) {
            this.loader.displayImage(context, path, imageView);
        }
    }

    /**
     * Only an Activity starts the list screen; a Fragment or any other object is ignored without
     * error.
     */
    public void toListActivity(Object mContext, ISListConfig config, int requestCode) {
        if (mContext instanceof Activity) {
            ImageList2Activity.startForResult((Activity) mContext, config, requestCode);
        }
    }

    /**
     * An Activity, an AndroidX Fragment or a framework Fragment each go to the matching
     * startForResult overload; anything else is ignored.
     */
    public void toCameraActivity(Object mContext, ISCameraConfig config, int requestCode) {
        if (mContext instanceof Activity) {
            ISCameraActivity.startForResult((Activity) mContext, config, requestCode);
        } else if (mContext instanceof Fragment) {
            ISCameraActivity.startForResult((Fragment) mContext, config, requestCode);
        } else if (mContext instanceof android.app.Fragment) {
            ISCameraActivity.startForResult((android.app.Fragment) mContext, config, requestCode);
        }
    }
}

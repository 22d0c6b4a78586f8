/*
 * Loads a bill's attachment image with Glide, either into an ImageView, center-cropped with 3.33dp
 * rounded corners, or as a plain Bitmap into a SimpleTarget. A fileName containing "/" is loaded
 * as given. Otherwise the local copy under Constants.PATH_IMAGE is tried first, and if that load
 * fails, the image comes from the user's image domain plus "/" plus the name. Both overloads build
 * the network URL from the logged-in user before branching, so a user must be present even when
 * only the local file is used.
 */
package com.drasatro.duck.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.drasatro.duck.common.Constants;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.UI;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideHelper {
    private static final String TAG = GlideHelper.class.getSimpleName();

    public static void loadBillImage(ImageView target, String fileName) {
        String path = Constants.PATH_IMAGE.concat(fileName);

        String netUrl = UserHelper.getInstance().getUser().getImageDomain().concat(
                "/").concat(fileName);
        TLog.e(TAG, "netUrl:" + netUrl);
        // CenterCrop runs first and the corners are rounded afterwards, with the radius converted
        // from dp to pixels and a margin of 0.
        RequestOptions options = new RequestOptions()
                .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCornersTransformation(
                        UI.dipToPx(target.getContext(), 3.33f), 0)));
        // A "/" marks a full path or URL, which skips both the local-folder lookup and the network
        // fallback.
        if (fileName.contains("/")) {
            Glide.with(target.getContext())
                    .load(fileName)
                    .apply(options)
                    .into(target);
        } else {
            // The error request starts only when the local load fails, and it reuses the same
            // options so the fallback image is cropped and rounded the same way.
            Glide.with(target.getContext())
                    .load(path)
                    .apply(options)
                    .error(
                            Glide.with(target.getContext())
                                    .load(netUrl)
                                    .apply(options)
                    )
                    .into(target);
        }
    }

    public static void loadBillImage(Context context, String fileName, SimpleTarget<Bitmap> target) {
        String path = Constants.PATH_IMAGE.concat(fileName);
        String netUrl = UserHelper.getInstance().getUser().getImageDomain().concat(
                "/").concat(fileName);
        TLog.e(TAG, "netUrl:" + netUrl);
        if (fileName.contains("/")) {
            Glide.with(context)
                    .asBitmap()
                    .load(fileName)
                    .into(target);
        } else {
            // The bitmap variant follows the same local-then-network order but applies no
            // transformation.
            Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .error(
                            Glide.with(context)
                                    .asBitmap()
                                    .load(netUrl)
                    )
                    .into(target);
        }
    }

    public interface OnResourceReadyListener {
        void ready(Drawable drawable);
    }
}

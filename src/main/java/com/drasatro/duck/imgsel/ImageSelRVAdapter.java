/*
 * Binds Image items into grid cells and keeps the selection in one list that lasts across rebinds.
 * Each setSelectImage call toggles an image in or out of that list, then refreshes one position or
 * the whole grid. convert reads the list back to draw the check mark. An item with an empty path
 * is drawn as a camera cell instead of a photo, and setType decides whether photo cells show the
 * check view.
 */
package com.drasatro.duck.imgsel;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;
import com.drasatro.duck.imgsel.bean.Image;

import java.util.ArrayList;
import java.util.List;

public class ImageSelRVAdapter extends BaseQuickAdapter<Image, BaseViewHolder> {
    private List<Image> mSelectImages = new ArrayList<>();
    RequestManager mLoader;
    private boolean isSingleType;
    RequestOptions options = new RequestOptions().centerCrop();

    public ImageSelRVAdapter(Context context) {
        super(R.layout.item_img_sel2);
        mLoader = Glide.with(context);
    }

    public void setType(boolean single) {
        this.isSingleType = single;
    }

    /**
     * Returns the adapter's own list, so callers see later toggles.
     */
    public List<Image> getSelectImages() {
        return mSelectImages;
    }

    /**
     * The toggle depends on how Image defines equals, through contains and remove; position should
     * be the adapter position of that item so only its cell is rebound.
     */
    public void setSelectImage(Image image, int position) {
        if (mSelectImages == null) {
            mSelectImages = new ArrayList<>();
        }
        if (mSelectImages.contains(image)) {
            mSelectImages.remove(image);
        } else {
            mSelectImages.add(image);
        }
        notifyItemChanged(position);
    }
    /**
     * Same toggle, but rebinds every row, for callers that do not know the position.
     */
    public void setSelectImage(Image image) {
        if (mSelectImages == null) {
            mSelectImages = new ArrayList<>();
        }
        if (mSelectImages.contains(image)) {
            mSelectImages.remove(image);
        } else {
            mSelectImages.add(image);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Image item) {
        ImageView imageView = helper.getView(R.id.iv);
        ImageView checkView = helper.getView(R.id.iv_check);

        Context ctx = imageView.getContext();
        // A null or empty path marks the camera cell: the photo is cleared, the check is hidden
        // and the camera icon is shown.
        if (TextUtils.isEmpty(item.path)) {
            imageView.setImageResource(0);
            helper.setGone(R.id.iv_check, true).setGone(R.id.iv_camera, false);
        } else {
            // In single mode the check view is hidden, but setSelectImage still adds and removes
            // items in the list.
            helper.setGone(R.id.iv_check, isSingleType).setGone(R.id.iv_camera, true);
            checkView.setSelected(mSelectImages.contains(item));
            checkView.setImageResource(mSelectImages.contains(item) ? R.mipmap.ic_img_selected : 0);
            ISNav.getInstance().displayImage(ctx, item.path, imageView);
        }
    }

}

/*
 * Grid adapter that shows a camera cell for items with id 0 and, for every other item, an image
 * cell with a check mark, loading pictures through the Glide RequestManager held by its base
 * class. It keeps its own list of selected images; the setSelectImage methods toggle both that
 * list and each Image's select flag, and binding draws the flag.
 */
package com.drasatro.duck.imgsel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.drasatro.duck.R;
import com.drasatro.duck.imgsel.bean.Image;

import java.util.ArrayList;
import java.util.List;

class ImageAdapter extends BaseRecyclerAdapter<Image> {


    /**
     * Returned directly by getSelectImages, so callers see later toggles.
     */
    private List<Image> mSelectedImage = new ArrayList<>();
    private boolean isSingleSelect;

    ImageAdapter(Context context, RequestManager mLoader) {
        super(context, mLoader);
    }

    /**
     * In single-select mode the check mark is hidden on every image cell.
     */
    void setSingleSelect(boolean singleSelect) {
        isSingleSelect = singleSelect;
    }

    /**
     * Toggles the image and redraws only the given position; removal finds the entry through Image
     * equality.
     */
    void setSelectImage(Image image, int position) {
        if (image.isSelect()) {
            mSelectedImage.remove(image);
            image.setSelect(false);
        } else {
            image.setSelect(true);
            mSelectedImage.add(image);
        }
        updateItem(position);
    }

    /**
     * Same toggle, but redraws the whole list, for callers that have no position.
     */
    void setSelectImage(Image image) {
        if (image.isSelect()) {
            mSelectedImage.remove(image);
            image.setSelect(false);
        } else {
            image.setSelect(true);
            mSelectedImage.add(image);
        }
        notifyDataSetChanged();
    }

    List<Image> getSelectImages() {
        return mSelectedImage;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item, like an item with id 0, yields view type 0, the camera cell.
        Image item = getItem(position);
        if (item == null) {
            return 0;
        }
        switch (item.getId()) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new CamViewHolder(mInflater.inflate(R.layout.item_list_cam, parent, false));
            default:
                return new ImageViewHolder(mInflater.inflate(R.layout.item_list_media_image, parent, false));
        }
    }

    @Override
    void onBindViewHolder(RecyclerView.ViewHolder holder, Image item, int position) {
        if (item == null) {
            return;
        }
        switch (item.getId()) {
            // The camera cell binds no data; image cells set the check state, load the picture
            // fit-centred and show or hide the check mark by select mode.
            case 0:
                break;
            default:
                ImageViewHolder viewHolder = (ImageViewHolder) holder;
                viewHolder.mCheckView.setSelected(item.isSelect());
                RequestOptions options = new RequestOptions().fitCenter();
                mLoader.load(item.getPath()).apply(options).into(viewHolder.mImageView);
                viewHolder.mCheckView.setVisibility(isSingleSelect ? View.GONE : View.VISIBLE);
                break;
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mCheckView;


        ImageViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.iv_image);
            mCheckView = itemView.findViewById(R.id.cb_selected);
        }
    }

    private static class CamViewHolder extends RecyclerView.ViewHolder {
        CamViewHolder(View itemView) {
            super(itemView);

        }
    }
}

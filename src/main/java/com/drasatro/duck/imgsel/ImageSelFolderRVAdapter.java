/*
 * Binds Folder items into rows showing the name with its image count, a check mark and a cover
 * image. setSelected stores one folder and rebinds every row, and convert then shows the check
 * mark only on the row equal to it.
 */
package com.drasatro.duck.imgsel;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;
import com.drasatro.duck.imgsel.bean.Folder;
import com.drasatro.duck.util.UI;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageSelFolderRVAdapter extends BaseQuickAdapter<Folder, BaseViewHolder> {
    RequestOptions requestOptions;
    Context context;
    public ImageSelFolderRVAdapter(Context context) {
        super(R.layout.item_img_sel_folder2);
        this.context = context;
        // Built once and shared by every row: crop first, then round the corners with a 3.33 dp
        // radius converted to pixels for this context.
        requestOptions = new RequestOptions()
                .transform(new MultiTransformation(new CenterCrop(),
                        new RoundedCornersTransformation(UI.dipToPx(context, 3.33f), 0)));
    }

    private Folder folder;

    public void setSelected(Folder folder) {
        this.folder = folder;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Folder item) {
        ImageView imageView = helper.getView(R.id.iv);
        helper.setText(R.id.tv, item.name + "   (" + item.images.size() + ")");
        // Hidden when the item does not equal the stored folder, so every row is unchecked until
        // setSelected is called.
        helper.setGone(R.id.iv_check, !item.equals(folder));
        if (item.images.size() > 0) {
            Glide.with(context).load(item.albumPath).apply(requestOptions).into(imageView);
        } else {
            // An empty folder cancels any pending load and drops the old drawable, so a recycled
            // row does not keep another folder's cover.
            Glide.with(context).clear(imageView);
            imageView.setImageDrawable(null);
        }
    }

}

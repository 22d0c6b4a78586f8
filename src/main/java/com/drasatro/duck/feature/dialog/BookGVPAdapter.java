/*
 * Binds Book items to item_book cells in an adapter-backed grid, reusing each cell's views through
 * a ViewHolder kept in the view tag. Each getView call resets every state-dependent part of a
 * recycled cell: name text, cover image, freeze overlay, template tint and icon from
 * StaticDataManager, edit-mode covers and the selected-book highlight. setEditModel and
 * setSelectedItem store their state and call notifyDataSetChanged so all visible cells rebind.
 * delRect is captured once from the first laid-out delete icon.
 */
package com.drasatro.duck.feature.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.drasatro.duck.R;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.TBook;
import com.drasatro.duck.feature.skin.SkinManager;
import com.drasatro.duck.manager.StaticDataManager;
import com.drasatro.duck.util.DrawableUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.UIKt;
import com.drasatro.duck.util.ext.ViewKt;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BookGVPAdapter extends ArrayAdapter<Book> {

    /**
     * Compared with each item through Book.equals; null means no cell is highlighted.
     */
    private Book mSelectedItem;
    private boolean isEditModel;

    /**
     * Size of the clBook container, read on the first edit-mode bind; it stays 0 until the view
     * has been laid out.
     */
    int cellWidth = 0;
    int cellHeight = 0;

    /**
     * Bounds of iv_delete in its parent's coordinates; null until the first inflated cell has been
     * laid out with a non-zero left edge.
     */
    public Rect delRect;

    public BookGVPAdapter(Context context) {
        super(context, R.layout.item_book);
    }

    public boolean getEditEnable(){
        return isEditModel;
    }

    public void setEditModel(boolean isEdit){
        isEditModel = isEdit;
        notifyDataSetChanged();
    }

    public void setSelectedItem(Book book) {
        mSelectedItem = book;
        notifyDataSetChanged();
    }

    /**
     * CenterCrop runs before rounding, so the 7dp corners are cut on the final cropped bounds.
     */
    RequestOptions options = new RequestOptions()
            .transform(new MultiTransformation<Bitmap>(new CenterCrop(),new RoundedCornersTransformation(UIKt.dpToPx(7),0)));

    public class ViewHolder {
        ImageView ivDelete;
        TextView tvBook;
        ImageView ivBook;

        TextView tvBookName;
        ImageView ivSelected;

        View viewCurrent;
        TextView tvCurrent;

        ConstraintLayout clBook;
        ImageView ivBookEdit;
        TextView tvBookEdit;

        View viewCover;
        View viewCover2;

        View viewFreeze;
        TextView tvFreeze;
        ImageView ivFreeze;
        ImageView ivBookImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Book book = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_book, null);
            holder = new ViewHolder();
            holder.ivDelete = convertView.findViewById(R.id.iv_delete);
            holder.tvBook = convertView.findViewById(R.id.tv_book);
            holder.ivBook = convertView.findViewById(R.id.iv_book);
            holder.tvBookName = convertView.findViewById(R.id.tv_book_name);
            holder.ivSelected = convertView.findViewById(R.id.iv_selected);
            holder.viewCurrent = convertView.findViewById(R.id.view_current);
            holder.tvCurrent = convertView.findViewById(R.id.tv_current);
            holder.clBook = convertView.findViewById(R.id.cl_book);
            holder.ivBookEdit = convertView.findViewById(R.id.iv_book_edit);
            holder.tvBookEdit = convertView.findViewById(R.id.tv_book_edit);
            holder.viewCover = convertView.findViewById(R.id.view_cover);
            holder.viewCover2 = convertView.findViewById(R.id.view_cover2);
            holder.viewFreeze = convertView.findViewById(R.id.view_freeze);
            holder.tvFreeze = convertView.findViewById(R.id.tv_freeze);
            holder.ivFreeze = convertView.findViewById(R.id.iv_freeze);
            holder.ivBookImage = convertView.findViewById(R.id.iv_book_image);
            // The holder travels in the tag, so a recycled convertView skips all findViewById
            // lookups.
            convertView.setTag(holder);

            // Checked only while delRect is still null; once it is set, later inflated cells
            // register no listener.
            if(delRect == null){
                holder.ivDelete.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Before layout getLeft() is 0, so the listener keeps waiting, and it
                        // removes itself right after the first non-zero reading.
                        if(holder.ivDelete.getLeft() != 0){
                            delRect = new Rect();
                            delRect.set(holder.ivDelete.getLeft(),holder.ivDelete.getTop(),holder.ivDelete.getRight(),holder.ivDelete.getBottom());
                            holder.ivDelete.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Short label of at most five characters: "Household" shows "House", while "Rent" stays
        // "Rent".
        holder.tvBookName.setText(book.getName().substring(0,Math.min(5,book.getName().length())));
        holder.tvBook.setText(book.getName());

        ViewKt.setImage(holder.ivBookImage,book.getImage(),options);
        // Both branches set all three freeze views, since a recycled cell may come from a frozen
        // book.
        if (book.isFreeze()){
            holder.viewFreeze.setVisibility(View.VISIBLE);
            holder.tvFreeze.setVisibility(View.VISIBLE);
            holder.ivFreeze.setVisibility(View.VISIBLE);
        }else {
            holder.viewFreeze.setVisibility(View.GONE);
            holder.tvFreeze.setVisibility(View.GONE);
            holder.ivFreeze.setVisibility(View.GONE);
        }
        // With no template for this formwork id, the tint and icon are cleared so a recycled view
        // does not keep the previous book's look.
        TBook data = StaticDataManager.Companion.getInstance().getTBookMap().get(book.getFormworkId());
        if(data!=null){
            // Tints the short-name background with the template's theme color; the icon that
            // follows is loaded from the user's icon domain and the template's image path joined
            // by a slash.
            DrawableUtils.setTint(holder.tvBookName.getBackground(),data.getThemeColor());

            //加载icon
            Glide.with(holder.ivBook.getContext())
                    .load(UserHelper.getInstance().getUser().getIconDomain().concat("/").concat(data.getImgUrl()))
                    .into(holder.ivBook);
        }else {
            if (holder.tvBookName.getBackground() != null) holder.tvBookName.getBackground().setTintList(null);
            // Clearing the Glide request also cancels a load still pending for this view, so a
            // previous book's icon cannot arrive after the reset.
            Glide.with(holder.ivBook.getContext()).clear(holder.ivBook);
            holder.ivBook.setImageDrawable(null);
        }

        if (isEditModel) {
            // Width and height are taken once; if the first read comes before layout they are 0,
            // and the next edit-mode bind reads them again.
            if(cellWidth == 0){
                cellWidth = holder.clBook.getWidth();
                cellHeight = holder.clBook.getHeight();
            }
            TLog.e("logcat","visible:" + holder.clBook.getVisibility() + "\t" + convertView.getVisibility());

            // Cover and edit views are shown in edit mode and set GONE otherwise, so recycled
            // cells never keep the other mode's state.
            holder.viewCover.setVisibility(View.VISIBLE);
            holder.viewCover2.setVisibility(View.VISIBLE);
            holder.ivBookEdit.setVisibility(View.VISIBLE);
            holder.tvBookEdit.setVisibility(View.VISIBLE);
        } else {
            holder.viewCover.setVisibility(View.GONE);
            holder.viewCover2.setVisibility(View.GONE);
            holder.ivBookEdit.setVisibility(View.GONE);
            holder.tvBookEdit.setVisibility(View.GONE);
        }

        if (book.equals(mSelectedItem)) {
            holder.tvBook.setTextColor(SkinManager.colorThemeLight());
            holder.viewCurrent.setVisibility(View.VISIBLE);
            holder.tvCurrent.setVisibility(View.VISIBLE);
            holder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            holder.tvBook.setTextColor(SkinManager.textLevel4());
            // INVISIBLE keeps the current marker's space in the layout, while the label and check
            // mark are GONE.
            holder.viewCurrent.setVisibility(View.INVISIBLE);
            holder.tvCurrent.setVisibility(View.GONE);
            holder.ivSelected.setVisibility(View.GONE);
        }

        return convertView;
    }
}

/*
 * RecyclerView adapter that draws item_book rows for books. Edit mode shows iv_delete. The row
 * equal to mSelectedItem shows its current markers with yellow name text, while other rows use
 * grey. Each row's icon is loaded from the user's icon domain plus "/" plus the book's image path,
 * and both setters rebind every row.
 */
package com.drasatro.duck.feature.dialog;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.Book;

public class BookRVAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    private static final String TAG = "BookRVAdapter";
    private Book mSelectedItem;
    private boolean isEditModel;

    public BookRVAdapter() {
        super(R.layout.item_book);
    }

    public void setSelectedItem(Book book) {
        mSelectedItem = book;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Book item) {
        // setGone(id, true) hides the view, so each condition is negated: a marker is visible only
        // for the selected book.
        helper.setGone(R.id.iv_delete, !isEditModel)
                .setText(R.id.tv_book, item.getName())
                .setGone(R.id.tv_current, !item.equals(mSelectedItem))
                .setGone(R.id.view_current, !item.equals(mSelectedItem))
                .setGone(R.id.iv_selected, !item.equals(mSelectedItem))
                .setTextColor(R.id.tv_book, ContextCompat.getColor(App.getContext(), item.equals(mSelectedItem) ? R.color.yellow_FFC200 : R.color.black_666666));

        ImageView ivBook = helper.getView(R.id.iv_book);
        // Built fresh on each bind; for example, domain "d" and image "b.png" give "d/b.png".
        String bookPath = UserHelper.getInstance().getUser().getIconDomain().concat("/").concat(item.getImgUrl());
        Glide.with(ivBook.getContext())
                .load(bookPath)
                .into(ivBook);
    }

    public boolean getEditEnable(){
        return isEditModel;
    }

    public void setEditModel(boolean isEdit){
        isEditModel = isEdit;
        notifyDataSetChanged();
    }
}

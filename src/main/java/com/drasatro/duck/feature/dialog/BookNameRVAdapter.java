/*
 * Lists book names in a choice list. The selected book is marked by the tv_name selected state and
 * a visible iv_choice, and the row equal to currentBook gets a current-book label appended. Both
 * setters rebind every row.
 */
package com.drasatro.duck.feature.dialog;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.data.model.Book;

import org.jetbrains.annotations.NotNull;

public class BookNameRVAdapter extends BaseQuickAdapter<Book ,BaseViewHolder> {

    private Book currentBook;
    private Book selectedItem;

    public BookNameRVAdapter() {
        super(R.layout.item_template_choice);
    }

    public void setCurrentBook(Book currentBook){
        this.currentBook = currentBook;
        notifyDataSetChanged();
    }

    public void setSelectedItem(Book selectedItem){
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    public Book getSelectedItem(){
        return selectedItem;
    }

    /**
     * Needs the item view's context to be a BaseActivity2 for the skin cast; the skin is applied
     * first, then the name, its selected state, the label suffix and the check mark.
     */
    @Override
    protected void convert(@NotNull BaseViewHolder baseViewHolder, Book book) {
        ((BaseActivity2)baseViewHolder.itemView.getContext()).loadChildSkin(baseViewHolder.itemView);
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        tvName.setText(book.getName());
        tvName.setSelected(book.equals(selectedItem));

        if(book.equals(currentBook)){
            // Appended after setText, so the label follows the name in the same TextView.
            tvName.append("（当前账本）");
        }

        baseViewHolder.setVisible(R.id.iv_choice,book.equals(selectedItem));
    }
}

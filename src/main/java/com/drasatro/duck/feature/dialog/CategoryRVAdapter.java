/*
 * Binds each Category to an item_category2 row, writing its name to tv_category and passing the
 * whole item to the row's CategoryView.
 */
package com.drasatro.duck.feature.dialog;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;
import com.drasatro.duck.data.model.Category;
import com.drasatro.duck.widget.CategoryView;

public class CategoryRVAdapter extends BaseQuickAdapter<Category, BaseViewHolder> {

    public CategoryRVAdapter() {
        super(R.layout.item_category2);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Category item) {
        helper.setText(R.id.tv_category, item.getName());
        CategoryView categoryView = helper.getView(R.id.category_view);
        categoryView.setCategory(item);
    }

}

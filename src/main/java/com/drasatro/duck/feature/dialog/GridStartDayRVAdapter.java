/*
 * A grid adapter of text labels. Each cell is marked selected exactly when its text equals the
 * selected string, so a null selection leaves every cell unselected.
 */
package com.drasatro.duck.feature.dialog;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;

/**
 * Grid of day (or month) labels; the label equal to selected is shown selected.
 */
public class GridStartDayRVAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private String selected;

    public GridStartDayRVAdapter() {
        super(R.layout.item_grid_start_day);
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
        // Rebinding every cell clears the old highlight and sets the new one in a single pass.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String item) {
        TextView tvDay = holder.getView(R.id.tv_day);
        tvDay.setText(item);
        // The comparison runs as item.equals(selected), so a null selected never matches.
        tvDay.setSelected(item.equals(selected));
    }
}

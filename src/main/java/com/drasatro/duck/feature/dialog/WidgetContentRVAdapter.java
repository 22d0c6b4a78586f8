/*
 * Shows widget content keys as selectable rows and keeps a selection list supplied by the caller,
 * which each tap toggles. The selection always holds at least one entry and never more than
 * maxSize entries. setSelectedList must be called before any bind or toggle, because both read
 * that list. convert marks the selected rows and gets each row's text from WidgetManager, using
 * the budget type and ave.
 */
package com.drasatro.duck.feature.dialog;

import android.widget.TextView;

import androidx.core.util.Pair;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.feature.appwidget.WidgetManager;
import com.drasatro.duck.util.ToastUtils;

import java.util.List;

public class WidgetContentRVAdapter extends BaseQuickAdapter<Pair<Integer, String>, BaseViewHolder> {
    /**
     * The caller's list object is stored by reference and edited in place, so getSelectedList
     * returns the live selection.
     */
    private List<Pair<Integer, String>> selectedList;
    private int maxSize;

    /**
     * Passed to getShowKey for every row, so a new value shows only on the next bind.
     */
    public int ave = 0;

    public WidgetContentRVAdapter() {
        super(R.layout.item_template_choice);
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public List<Pair<Integer, String>> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(List<Pair<Integer, String>> selectedList) {
        this.selectedList = selectedList;
    }

    public void setSelected(Pair<Integer, String> key) {
        // Removing the only selected key is refused, and adding a key is refused once the size
        // reaches maxSize. For example, with maxSize 3 and three keys picked, a fourth key only
        // shows a toast. Membership uses Pair equality.
        if (selectedList.contains(key)) {
            if (selectedList.size() == 1) {
                ToastUtils.showToast(App.getContext(), R.string.toast_widget_key_content_min);
            } else {
                selectedList.remove(key);
            }
        } else {
            if (selectedList.size() >= maxSize) {
                ToastUtils.showToast(App.getContext(), "内容最多显示" + maxSize + "个哦");
            } else {
                selectedList.add(key);
            }
        }
        // Redraws every row, even when the toggle was refused.
        notifyDataSetChanged();
    }

    private int mBudgetType;

    public void setBudgetType(int type) {
        mBudgetType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, Pair<Integer, String> item) {
        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setSelected(selectedList.contains(item));
        tvName.setText(WidgetManager.INSTANCE.getShowKey(mBudgetType, item, ave));
        helper.setVisible(R.id.iv_choice, selectedList.contains(item));
    }
}

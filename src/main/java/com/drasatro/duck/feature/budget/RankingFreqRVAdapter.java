/*
 * Binds frequency-ranking rows, each a Triple of category id, total amount and bill count, using
 * the same medal-then-number ranking as the amount list. Unlike that list, the position subtracts
 * the header count, and a hidden amount is GONE rather than invisible.
 */
package com.drasatro.duck.feature.budget;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.data.model.Category;
import com.drasatro.duck.helper.CategoryDBHelper;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.widget.CategoryView;

import kotlin.Triple;

public class RankingFreqRVAdapter extends BaseQuickAdapter<Triple<String, Double, Integer>, BaseViewHolder> {

    private boolean mShowAmount = true;
    /**
     * Must be assigned before the first row binds, because convert calls loadChildSkin on it for
     * every row.
     */
    public BaseActivity2 activity;

    public RankingFreqRVAdapter() {
        super(R.layout.item_bill_ranking_freq);
    }

    public void showAmount(boolean show) {
        mShowAmount = show;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Triple<String, Double, Integer> item) {
        activity.loadChildSkin(helper.itemView);
        // With one header, adapter position 1 becomes 0 and gets the first medal. The divider is
        // hidden on the last data row.
        int position = helper.getAdapterPosition() - getHeaderLayoutCount();
        helper.setVisible(R.id.line, position != getData().size() - 1)//
                .setGone(R.id.tv_money, !mShowAmount);
        switch (position) {
            case 0:
                helper.setVisible(R.id.iv_ranking, true)//
                        .setVisible(R.id.tv_ranking, false)//
                        .setImageResource(R.id.iv_ranking, R.mipmap.ic_budget_ranking_1);
                break;
            case 1:
                helper.setVisible(R.id.iv_ranking, true)//
                        .setVisible(R.id.tv_ranking, false)//
                        .setImageResource(R.id.iv_ranking, R.mipmap.ic_budget_ranking_2);
                break;
            case 2:
                helper.setVisible(R.id.iv_ranking, true)//
                        .setVisible(R.id.tv_ranking, false)//
                        .setImageResource(R.id.iv_ranking, R.mipmap.ic_budget_ranking_3);
                break;
            default:
                helper.setVisible(R.id.iv_ranking, false)//
                        .setVisible(R.id.tv_ranking, true)//
                        .setText(R.id.tv_ranking, String.valueOf(position + 1));
        }

        CategoryView categoryView = helper.getView(R.id.categoryView);
        Category category = CategoryDBHelper.queryById(item.getFirst());
        categoryView.setCategory(category);
        // The name is cleared when no category is found, so a reused row does not keep an earlier
        // name.
        if (category != null) {
            helper.setText(R.id.tv_name, category.getName());
        } else {
            helper.setText(R.id.tv_name, "");
        }
        // The total is wrapped in a fixed prefix and unit suffix, and the count is shown as a
        // plain integer.
        helper.setText(R.id.tv_money, "共计" + DoubleUtils.getDoubleString(item.getSecond()) + "元")//
                .setText(R.id.tv_count, String.valueOf(item.getThird()));
    }

}

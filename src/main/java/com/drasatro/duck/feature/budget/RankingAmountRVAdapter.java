/*
 * Binds each Bill to a ranked list row. The first three positions get medal images and later
 * positions get a number, followed by the category, an optional account tag, the signed amount and
 * the remark. Two flags change how every row binds; showAmount and canClick each store their flag
 * and rebind the whole list with notifyDataSetChanged. Account and category are looked up by id
 * from the database helpers on each bind.
 */
package com.drasatro.duck.feature.budget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.CapitalAccount;
import com.drasatro.duck.data.model.Category;
import com.drasatro.duck.data.model.TIcon;
import com.drasatro.duck.helper.CapitalAccountDBHelper;
import com.drasatro.duck.helper.CategoryDBHelper;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.DrawableUtils;
import com.drasatro.duck.util.PCUtils;
import com.drasatro.duck.util.UMUtils;
import com.drasatro.duck.util.ext.ProcessExtKt;
import com.drasatro.duck.util.nodoubleclick.OnClickListener2;
import com.drasatro.duck.widget.CategoryView;

public class RankingAmountRVAdapter extends BaseQuickAdapter<Bill, BaseViewHolder> {

    /**
     * When false, the amount and any shown account tag become invisible but keep their layout
     * space.
     */
    private boolean mShowAmount = true;
    /**
     * Gates only the analytics event sent when a row is tapped.
     */
    private boolean mCanClick = true;

    public RankingAmountRVAdapter() {
        super(R.layout.item_bill_ranking_amount);
    }

    public void showAmount(boolean show) {
        mShowAmount = show;
        notifyDataSetChanged();
    }

    public void canClick(boolean canClick) {
        this.mCanClick = canClick;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Bill item) {
        // This is the raw adapter position with no header offset. The divider is hidden on the
        // last row, so with 5 bills only position 4 has no line.
        int position = helper.getAdapterPosition();
        helper.setVisible(R.id.line, position != getData().size() - 1)//
                .setVisible(R.id.tv_money, mShowAmount);
        // Positions 0 to 2 swap the number text for medal images. From 3 on, the number is
        // position + 1, so position 3 shows 4.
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

        TextView tvAccount = helper.getView(R.id.tv_account);
        CategoryView categoryView = helper.getView(R.id.categoryView);
        CapitalAccount account = CapitalAccountDBHelper.queryByIdFilterDelete(item.getCapitalAccountId());
        // The tag appears only when the lookup finds an account and both the capital flag and the
        // show-account-name preference are on. Otherwise it is GONE and takes no space.
        if (account != null && UserHelper.getInstance().isOpenCapital() && PCUtils.getShowAccountName()) {
            if (mShowAmount) {
                tvAccount.setVisibility(View.VISIBLE);
            } else {
                tvAccount.setVisibility(View.INVISIBLE);
            }

            tvAccount.setText(account.getName());
            TIcon icon = ProcessExtKt.getIcon(account);
            // The text takes the icon colour, and the background is tinted with the same hex
            // behind a "29" prefix.
            if (icon != null) {
                tvAccount.setTextColor(Color.parseColor("#" + icon.getColorHex()));
                Drawable background = tvAccount.getBackground();
                DrawableUtils.setTint(background, "29" + icon.getColorHex());
            }


        } else {
            tvAccount.setVisibility(View.GONE);
        }

        Category category = CategoryDBHelper.queryById(item.getCategoryId());
        categoryView.setCategory(category);
        if (category != null) {
            helper.setText(R.id.tv_name, category.getName());
        }
        // Attribute 1 gives a "-" sign and any other value gives "+". A null or empty remark hides
        // the description with GONE.
        helper.setText(R.id.tv_money, (item.getAttribute() == 1 ? "-" : "+") + DoubleUtils.getDoubleString(item.getAmount()))//
                .setText(R.id.tv_desc, item.getRemarks()).setGone(R.id.tv_desc, TextUtils.isEmpty(item.getRemarks()));

        // Tapping a row does nothing here except record the analytics event, and only while
        // mCanClick is true.
        helper.itemView.setOnClickListener(new OnClickListener2() {
            @Override
            public void onClick2(View view) {
                if (mCanClick) {
                    UMUtils.onEvent("homepage_bill", UMUtils.getIsVIPValue());
                }
            }
        });
    }



}

/*
 * Renders the budget report card that the hosting activity shares. It reads a budget and index
 * from its arguments, sets up two ranking lists, shows the user's avatar, nickname and slogan, and
 * asks the presenter for the report data. The presenter answers through the responsePart1Data to
 * responseList callbacks, which fill the title, amounts, progress ring, seal and ranking lists.
 * The activity then calls setHintAmount to mask or restore amounts and setShowBackground to tint
 * the card around a capture; restoring relies on the text tags that responsePart2Data stores.
 */
package com.drasatro.duck.feature.budget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.base.BaseFragment;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.Budget;
import com.drasatro.duck.data.model.User;
import com.drasatro.duck.helper.BillDBHelper;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.DrawableUtils;
import com.drasatro.duck.util.TimeUtils;
import com.drasatro.duck.widget.CircleProgress;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Triple;

public class BudgetReportFragment extends BaseFragment<BudgetDetailContract.Presenter> implements BudgetDetailContract.View {

    private static final String TAG = "BudgetReportFragment";
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.recycler_view2)
    RecyclerView mRecyclerView2;
    @BindView(R.id.group_freq)
    Group groupFreq;
    @BindView(R.id.cl_share)
    View mClShare;
    @BindView(R.id.view_progress_amount_complete)
    CircleProgress mCircleProgressAmountComplete;
    @BindView(R.id.view_over_progress)
    View mViewOverProgress;
    @BindView(R.id.tv_slogan)
    TextView mTvSlogan;
    @BindView(R.id.tv_title_date)
    TextView mTvTitleDate;
    @BindView(R.id.tv_budget_amount)
    TextView mTvBudgetAmount;
    @BindView(R.id.tv_remind_amount)
    TextView mTvRemindAmount;
    @BindView(R.id.tv_already_amount)
    TextView mTvAlreadyAmount;
    @BindView(R.id.tv_remind_amount_anchor)
    TextView mTvRemindAmountAnchor;
    @BindView(R.id.iv_seal)
    ImageView mIvSeal;
    @BindView(R.id.circle1)
    View mCircle1;
    @BindView(R.id.circle2)
    View mCircle2;
    @BindView(R.id.circle3)
    View mCircle3;
    @BindView(R.id.circle4)
    View mCircle4;
    @BindView(R.id.circle5)
    View mCircle5;
    @BindView(R.id.circle6)
    View mCircle6;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;

    RankingAmountRVAdapter2 mAmountAdapter;
    RankingFreqRVAdapter mFreqAdapter;
    private Budget mBudget;
    private int mIndex;

    public BudgetReportFragment() {

    }

    /**
     * The budget and index travel as arguments so they survive fragment recreation, and onAttach
     * reads them back under the same keys.
     */
    public static BudgetReportFragment newInstance(Budget budget, int index) {
        BudgetReportFragment fragment = new BudgetReportFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("budget", budget);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Expects the fragment to have been built by newInstance; with no arguments set,
        // getArguments returns null and this line throws.
        mBudget = (Budget) getArguments().getSerializable("budget");
        mIndex = getArguments().getInt("index");
    }

    @Override
    protected BudgetDetailContract.Presenter createPresenter() {
        return new BudgetDetailPresenter(this);
    }

    @Override
    protected void initView() {
        // The ring's colours are fixed here, before any data arrives; only its progress value
        // changes later, in responsePart3Data.
        Map<Float, Integer> backgroundColors = new HashMap<>();
        backgroundColors.put(1f, Color.parseColor("#DDF6E4"));
        mCircleProgressAmountComplete.setBackgroundColors(backgroundColors);
        Map<Float, Integer> progressColors = new HashMap<>();
        progressColors.put(1f, Color.parseColor("#5FD881"));
        mCircleProgressAmountComplete.setProgressColors(progressColors);
    }

    @Override
    protected void loadData() {
        // The adapters must exist before the presenter request below, because responseList fills
        // them and setHintAmount toggles them.
        mAmountAdapter = new RankingAmountRVAdapter2((BaseActivity2) _mActivity);
        mRecyclerView.setAdapter(mAmountAdapter);
        mAmountAdapter.setCanClick(false);
        mFreqAdapter = new RankingFreqRVAdapter();
        mRecyclerView2.setAdapter(mFreqAdapter);

        mTvSlogan.setText(mBudget.getS());
        // Expects UserHelper to return a user. Glide loads the avatar, crops it to a circle and
        // ties the request to this fragment's lifecycle.
        final User user = UserHelper.getInstance().getUser();
        Glide.with(this).load(user.getAvatarUrl())
                .apply(RequestOptions.circleCropTransform())
                .into(mIvAvatar);
        // This later assignment decides the slogan: the budget's own text, or a fixed fallback
        // when that text is null or empty.
        mTvSlogan.setText(TextUtils.isEmpty(mBudget.getS()) ? "再吃土就剁手" : mBudget.getS());
        mTvNickname.setText(user.getNickname());

        // The book's local id, the budget and the index go to the presenter, whose answers arrive
        // through the response callbacks below.
        mPresenter.requestData(getBook().getLocalId(), mBudget, mIndex);
    }

    public void setHintAmount(boolean hintAmount) {
        // Masking happens in two places: the adapters hide the list amounts, and the three amount
        // views show the masked string.
        if (hintAmount) {
            mAmountAdapter.setShowAmount(false);
            mFreqAdapter.showAmount(false);
            String eyeClose = getResources().getString(R.string.mine_eye_close_str);
            mTvAlreadyAmount.setText(eyeClose);
            mTvBudgetAmount.setText(eyeClose);
            mTvRemindAmount.setText(eyeClose);
        } else {
            mAmountAdapter.setShowAmount(true);
            mFreqAdapter.showAmount(true);
            // Restoring reads the formatted strings that responsePart2Data stored as tags. If that
            // data has not arrived yet, the tags are null and the views end up empty.
            String eyeOpen1 = (String) mTvAlreadyAmount.getTag();
            String eyeOpen2 = (String) mTvBudgetAmount.getTag();
            String eyeOpen3 = (String) mTvRemindAmount.getTag();
            mTvAlreadyAmount.setText(eyeOpen1);
            mTvBudgetAmount.setText(eyeOpen2);
            mTvRemindAmount.setText(eyeOpen3);
        }
    }

    public void setShowBackground(boolean showBackground) {
        // All seven backgrounds, the card and its six circles, are tinted together, with one
        // colour while sharing and another for display.
        if (showBackground) {
            DrawableUtils.setTint(mClShare.getBackground(), R.color.brown_E5C8A9);
            DrawableUtils.setTint(mCircle1.getBackground(), R.color.brown_E5C8A9);
            DrawableUtils.setTint(mCircle2.getBackground(), R.color.brown_E5C8A9);
            DrawableUtils.setTint(mCircle3.getBackground(), R.color.brown_E5C8A9);
            DrawableUtils.setTint(mCircle4.getBackground(), R.color.brown_E5C8A9);
            DrawableUtils.setTint(mCircle5.getBackground(), R.color.brown_E5C8A9);
            DrawableUtils.setTint(mCircle6.getBackground(), R.color.brown_E5C8A9);
        } else {
            DrawableUtils.setTint(mClShare.getBackground(), R.color.background);
            DrawableUtils.setTint(mCircle1.getBackground(), R.color.background);
            DrawableUtils.setTint(mCircle2.getBackground(), R.color.background);
            DrawableUtils.setTint(mCircle3.getBackground(), R.color.background);
            DrawableUtils.setTint(mCircle4.getBackground(), R.color.background);
            DrawableUtils.setTint(mCircle5.getBackground(), R.color.background);
            DrawableUtils.setTint(mCircle6.getBackground(), R.color.background);
        }
    }

    @Override
    public void responsePart1Data(String[] date, int period) {
        // Period 1 titles the card with the month of date[0], and period 2 uses a fixed yearly
        // title. Any other value leaves the title as it was.
        if (period == 1) {
            mTvTitleDate.setText(TimeUtils.getMonth(date[0]) + "月预算");
        } else if (period == 2) {
            mTvTitleDate.setText("年总预算");
        }
    }

    @Override
    public void responsePart2Data(double budget, double addBudget, double remind, double already) {
        String alreadyStr = DoubleUtils.getDoubleString(already);
        String budgetStr = DoubleUtils.getDoubleString(budget);
        // The remaining amount is shown without its sign, and over-spend is signalled by the
        // anchor label, red text and the failed seal. For example, remind -150.5 formats as 150.5
        // and takes the first branch, while exactly 0 counts as not over.
        String remindStr = DoubleUtils.getDoubleString(Math.abs(remind));
        mTvAlreadyAmount.setText(alreadyStr);
        // Each formatted string is also kept as the view's tag, so setHintAmount can restore it
        // after masking.
        mTvAlreadyAmount.setTag(alreadyStr);
        mTvBudgetAmount.setText(budgetStr);
        mTvBudgetAmount.setTag(budgetStr);
        mTvRemindAmount.setText(remindStr);
        mTvRemindAmount.setTag(remindStr);
        if (remind < 0) {
            mTvRemindAmountAnchor.setText("超支");
            mTvRemindAmount.setTextColor(ContextCompat.getColor(_mActivity, R.color.red_FF8266));
            mIvSeal.setImageResource(R.mipmap.ic_budget_seal_failed);

            // When over budget, the progress ring is hidden and the over-progress view is shown.
            // The ring is set INVISIBLE rather than GONE, so it still takes up its space in the
            // layout.
            mViewOverProgress.setVisibility(View.VISIBLE);
            mCircleProgressAmountComplete.setVisibility(View.INVISIBLE);
        } else {
            mTvRemindAmountAnchor.setText("剩余");
            mTvRemindAmount.setTextColor(ContextCompat.getColor(_mActivity, R.color.black_333333));
            mIvSeal.setImageResource(R.mipmap.ic_budget_seal_success);

            mCircleProgressAmountComplete.setVisibility(View.VISIBLE);
            mViewOverProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void responsePart3Data(float rate, float lastAmountRate, float amountRate) {
        // Only the first rate drives the ring.
        mCircleProgressAmountComplete.setPresent(rate);
    }

    @Override
    public void responsePart4Data(int time, double amount, double amountAvg, boolean isOver) {
    }

    @Override
    public void responseList(List<Bill> amountDataList, List<Triple<String, Double, Integer>> freqDataList) {
        // A bill with a parent id is replaced in place by its parent, with the child attached via
        // setFeeBill. For example, [A, B] where B's parent is P becomes [A, P], with P carrying B.
        // If the parent is not found, the child stays, and the caller's list is changed either
        // way.
        for (int i = 0; i < amountDataList.size(); i++) {
            Bill bill = amountDataList.get(i);
            if (!TextUtils.isEmpty(bill.getLocalParentId())) {
                Bill parentBill = BillDBHelper.queryById(bill.getLocalParentId());
                if (parentBill != null) {
                    parentBill.setFeeBill(bill);
                    amountDataList.set(i, parentBill);
                }
            }
        }
        mAmountAdapter.setNewInstance(amountDataList);
        // The frequency group is shown only when there are entries. Both branches set it, so a
        // refill that follows an empty one shows it again.
        if (freqDataList.size() == 0) {
            groupFreq.setVisibility(View.GONE);
        } else {
            groupFreq.setVisibility(View.VISIBLE);
        }
        mFreqAdapter.setNewInstance(freqDataList);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_share_budget_report;
    }
}

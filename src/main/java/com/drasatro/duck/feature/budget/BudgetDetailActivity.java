/*
 * Shows one budget's details one cycle at a time. The budget arrives as an Intent extra, and
 * loadData sets mIndex to the current cycle. It may offer a report for the previous cycle, adjusts
 * labels to the cycle type and calls refresh. refresh asks BudgetDetailPresenter for data at
 * mIndex, and the presenter answers through the four responsePart*Data callbacks and responseList,
 * which fill the header, amounts, status, progress bars, remaining-day hints and both ranking
 * lists. The arrow buttons move mIndex to the indexes BudgetDataHelper returns as the nearest
 * reported cycles, and refreshArrow then decides which arrows remain visible. Event-bus events
 * either re-read the running budget or re-request the same cycle.
 */
package com.drasatro.duck.feature.budget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.Budget;
import com.drasatro.duck.event.Event;
import com.drasatro.duck.event.UpdateBudgetEvent;
import com.drasatro.duck.feature.bill.BillList2Activity;
import com.drasatro.duck.feature.dialog.dialogs.BudgetDialog;
import com.drasatro.duck.helper.BillDBHelper;
import com.drasatro.duck.helper.BudgetDataHelper;
import com.drasatro.duck.manager.StaticDataManager;
import com.drasatro.duck.manager.SyncManager2;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.DrawableUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeUtils;
import com.drasatro.duck.util.ToastUtils;
import com.drasatro.duck.util.UMUtils;
import com.drasatro.duck.widget.CircleProgress;
import com.drasatro.duck.widget.LineProgress;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BudgetDetailActivity extends BaseActivity2 implements BudgetDetailContract.View {

    /**
     * Used only as the log tag for TLog.
     */
    private static final String TAG = "BudgetDetailActivity";
    @BindView(R.id.iv_arrow_left)
    ImageView mIvArrowLeft;
    @BindView(R.id.iv_arrow_right)
    ImageView mIvArrowRight;
    @BindView(R.id.iv_budget_amount_hint)
    ImageView mIvBudgetAmountHint;
    @BindView(R.id.iv_status)
    ImageView mIvStatus;
    @BindView(R.id.tv_date_span)
    TextView mTvDateSpan;
    @BindView(R.id.tv_date)
    TextView mTvDate;
    @BindView(R.id.tv_remind)
    TextView mTvRemind;
    @BindView(R.id.tv_remind_anchor)
    TextView mTvRemindAnchor;
    @BindView(R.id.tv_remind_ave)
    TextView mTvAveRemind;
    @BindView(R.id.tv_remind_ave_anchor)
    TextView mTvRemindAveAnchor;
    @BindView(R.id.tv_can_pay)
    TextView mTvCanPay;
    @BindView(R.id.tv_can_pay_anchor)
    TextView mTvCanPayAnchor;
    @BindView(R.id.group_remind_data)
    Group mGroupRemindData;
    @BindView(R.id.ll_last_hint)
    LinearLayout mLlLastHint;
    @BindView(R.id.tv_can_pay2)
    TextView mTvCanPay2;
    @BindView(R.id.tv_can_pay2_anchor)
    TextView mTvCanPay2Anchor1;
    @BindView(R.id.tv_can_pay2_anchor2)
    TextView mTvCanPay2Anchor2;
    /**
     * Shown only for past cycles (see refresh) and hidden up front for a total budget in loadData.
     */
    @BindView(R.id.group_share)
    Group mGroupShare;                              //分享底部
    @BindView(R.id.tv_amount_ranking)
    TextView mTvAmountRanking;                      //金额排行按钮
    @BindView(R.id.tv_freq_ranking)
    TextView mTvFreqRanking;                        //次数排行按钮
    @BindView(R.id.tv_budget_amount)
    TextView mTvBudgetAmount;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.recycler_view2)
    RecyclerView mRecyclerView2;

    @BindView(R.id.tv_already_amount)
    TextView mTvAlreadyAmount;                  //已支出
    @BindView(R.id.tv_remind_amount)
    TextView mTvRemindAmount;                   //剩余总预算
    @BindView(R.id.tv_remind_amount_anchor)
    TextView mTvRemindAmountAnchor;
    /**
     * Used while the current cycle is shown; responsePart3Data swaps it with the "complete" circle
     * for past cycles.
     */
    @BindView(R.id.view_progress_amount)
    CircleProgress mCircleProgressAmountRemind;
    @BindView(R.id.view_progress_amount_complete)
    CircleProgress mCircleProgressAmountComplete;
    /**
     * Replaces both circles when the presenter reports a negative amount percent.
     */
    @BindView(R.id.view_over_progress)
    View mViewOverProgress;

    @BindView(R.id.tv_status)
    TextView mTvStatus;                         //预算状态
    @BindView(R.id.view_progress_remind)
    LineProgress mLineProgressRemind;           //本月剩余预算进度
    @BindView(R.id.tv_slogan)
    TextView mTvSlogan;
    @BindView(R.id.view_progress_can_pay)
    LineProgress mLineProgressCanPay;           //本月剩余可消费进度

    /**
     * Created in the constructor with this view, so it exists before any view is bound; it reports
     * back through the responsePart*Data and responseList callbacks.
     */
    private BudgetDetailPresenter presenter;
    RankingAmountRVAdapter2 mAmountAdapter;                     //金额排行列表
    RankingFreqRVAdapter mFreqAdapter;                     //次数排行列表

    private Budget mBudget;
    /**
     * Index of the cycle on screen. Every "is this the current cycle" check compares it with
     * getCurTimeIndex().
     */
    int mIndex;

    /**
     * Two separate empty headers are needed because a single View can have only one parent, and
     * each adapter attaches its own.
     */
    private View mEmptyView;
    private View mEmptyView2;
    /**
     * Date span of the cycle last reported by responsePart1Data; stays null until the first
     * response, so category clicks before that do nothing.
     */
    private String[] mDateSpan;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_budget_detail;
    }

    @Override
    protected boolean isButterKnife() {
        return true;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    public BudgetDetailActivity() {
        presenter = new BudgetDetailPresenter(this);
    }

    private Book getBook() {
        return StaticDataManager.Companion.getInstance().getBook();
    }

    /**
     * The key "budget" must match the one read in onCreateBefore, and Budget must be Serializable
     * to travel in the Intent.
     */
    public static void start(Context context, Budget budget) {
        Intent starter = new Intent(context, BudgetDetailActivity.class);
        starter.putExtra("budget", budget);
        context.startActivity(starter);
    }

    @Override
    protected void onCreateBefore() {
        // loadData dereferences mBudget, so the screen needs this extra to be present.
        mBudget = (Budget) getIntent().getSerializableExtra("budget");
    }

    @Override
    protected void initView() {
        // The amount ranking tab starts selected, matching the amount list that onViewClicked
        // shows for it.
        mTvAmountRanking.setSelected(true);
        Map<Float, Integer> progressColors = new HashMap<>();
        progressColors.put(1f, Color.parseColor("#85A1FF"));
        mLineProgressRemind.setProgressColors(progressColors);
        Map<Float, Integer> backgroundColor = new HashMap<>();
        backgroundColor.put(1f, Color.parseColor("#E0E8FF"));
        mLineProgressRemind.setBackgroundColors(backgroundColor);

        Map<Float, Integer> backgroundColor2 = new HashMap<>();
        backgroundColor2.put(1f, Color.parseColor("#DDF6E4"));
        mCircleProgressAmountComplete.setBackgroundColors(backgroundColor2);
        Map<Float, Integer> progressColors2 = new HashMap<>();
        progressColors2.put(1f, Color.parseColor("#5FD881"));
        mCircleProgressAmountComplete.setProgressColors(progressColors2);

        // Inflated without a parent so responseList can attach them as adapter headers.
        mEmptyView = LayoutInflater.from(this).inflate(R.layout.item_header_ranking_empty, null, false);
        mEmptyView2 = LayoutInflater.from(this).inflate(R.layout.item_header_ranking_empty, null, false);
        // Reports the screen opening with the budget type as the event value.
        UMUtils.onEvent("budget_report", UMUtils.getBudgetType(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateBudgetEvent event) {
        // mBudget is first swapped for the currently running budget, and the index is then
        // computed against that new budget.
        mBudget = BudgetDataHelper.getBudgeting(getBook().getLocalId());
        TLog.e(TAG, "budget:" + mBudget);
        if (mBudget != null) {
            mIndex = BudgetDataHelper.getIndex(mBudget, getBook().getStartDay());
            refresh();
            refreshArrow(getCycleCount() - 1);
        }
    }

    /**
     * Bill changes re-request data for the same mIndex; the arrows are left as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if (event.getType() == Event.TYPE_REFRESH_BILL) {
            refresh();
        }
    }

    @Override
    protected void loadData() {
        // Adapters are created here rather than in initView; initListener dereferences
        // mFreqAdapter, so it relies on loadData having run first.
        mAmountAdapter = new RankingAmountRVAdapter2(this);
        mRecyclerView.setAdapter(mAmountAdapter);

        mFreqAdapter = new RankingFreqRVAdapter();
        mRecyclerView2.setAdapter(mFreqAdapter);
        // Starts on the current cycle.
        mIndex = BudgetDataHelper.getIndex(mBudget, getBook().getStartDay());
        TLog.e(TAG, "mIndexxxxxxx:" + mIndex);

        // The report offer covers the cycle before the current one: with a current index of 3, the
        // span, totals and dialog all use index 2.
        if (BudgetDataHelper.needShowReportDialog(mBudget, getBook().getLocalId(), mIndex - 1)) {
            String bookId = getBook().getLocalId();
            String[] timeSpan = BudgetDataHelper.getDateSpanByIndex(mBudget, getBook().getStartDay(), mIndex - 1);
            // Bills in the previous cycle's span are summed with DoubleUtils to avoid
            // floating-point drift.
            List<Bill> bills = BillDBHelper.queryBillsByStartDayAndEndDay(bookId, timeSpan[0], timeSpan[1], null, true, 1);

            double alreadyAmount = 0;
            for (Bill bill : bills) {
                alreadyAmount = DoubleUtils.add(alreadyAmount, bill.getAmount());
            }
            // Remaining = amount available for that cycle minus spent; for example, 1000 available
            // and 1200 spent gives -200, so the dialog is told the budget was not kept (false).
            double remainAmount = DoubleUtils.sub(BudgetDataHelper.getRemindAmount(getBook().getLocalId(), mBudget, getBook().getStartDay(), mIndex - 1), alreadyAmount);

            UMUtils.onEvent("budget_sharepop");
            // Captured in a local so the dialog callback opens the cycle that was offered, even if
            // the arrows have changed mIndex by the time it is tapped.
            int lastCycleIndex = mIndex - 1;
            BudgetDialog.INSTANCE.showReportDialog(this, lastCycleIndex, remainAmount >= 0, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    UMUtils.onEvent("budget_sharepop_share");
                    BudgetReportActivity.start(BudgetDetailActivity.this, mBudget, lastCycleIndex, true);
                    return null;
                }
            });
        }

        // Cycle type codes used in this file: 0 total, 1 monthly, 2 yearly. Type 1 keeps the
        // layout's own labels.
        switch (mBudget.getC().getT()) {
            case 2:
                //年预算
                mTvRemindAnchor.setText("剩余月数");
                mTvCanPayAnchor.setText("本月还能消费");
                mTvRemindAveAnchor.setText("剩余月均可消费");
                break;
            case 0:
                //总预算
                mGroupShare.setVisibility(View.GONE);
                mGroupRemindData.setVisibility(View.GONE);
                mIvArrowLeft.setVisibility(View.INVISIBLE);
                mIvArrowRight.setVisibility(View.INVISIBLE);
                break;
        }

        // Arrows are set for the current cycle, which mIndex holds at this point, before data is
        // requested.
        refreshArrow(getCycleCount() - 1);
        refresh();
    }

    @Override
    protected void initListener() {
        // Opens the bill list for the tapped frequency-ranking entry, limited to the span of the
        // cycle on screen, using the entry's first value.
        mFreqAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                //点击某个分类
                if (mDateSpan != null) {
                    Triple<String, Double, Integer> item = mFreqAdapter.getItem(position);
                    BillList2Activity.Companion.start(BudgetDetailActivity.this, 7, mDateSpan, item.getFirst(), "", 1, "");
                }
            }
        });
    }

    //刷新左右切换箭头
    private void refreshArrow(int index) {
        if (getLastHasReportIndex(index) == -1) {
            mIvArrowLeft.setVisibility(View.INVISIBLE);
        } else {
            mIvArrowLeft.setVisibility(View.VISIBLE);
        }
        // The right arrow stays visible until there is no later reported cycle and the current
        // cycle is showing.
        if (getNextHasReportIndex(index) == -1 && index == getCurTimeIndex()) {
            //默认两个箭头都显示出来
            mIvArrowRight.setVisibility(View.INVISIBLE);
        } else {
            mIvArrowRight.setVisibility(View.VISIBLE);
        }
    }

    //刷新所有视图
    private void refresh() {
        if (mIndex == getCurTimeIndex()) {
            mGroupShare.setVisibility(View.GONE);
        } else {
            mGroupShare.setVisibility(View.VISIBLE);
        }

        mTvSlogan.setText(TextUtils.isEmpty(mBudget.getS()) ? "再吃土就剁手" : mBudget.getS());
        presenter.requestData(getBook().getLocalId(), mBudget, mIndex);
    }

    /**
     * Cycles run up to the current index, so the count is that index plus one; for example,
     * current index 5 gives 6.
     */
    private int getCycleCount() {
        return getCurTimeIndex() + 1;
    }

    /**
     * Recomputed on every call from mBudget and the book's start day instead of being cached, so
     * it follows a budget swapped by UpdateBudgetEvent.
     */
    private int getCurTimeIndex() {
        return BudgetDataHelper.getIndex(mBudget, getBook().getStartDay());
    }

    /**
     * Returns -1 when BudgetDataHelper finds no earlier index; callers treat -1 as "none".
     */
    private int getLastHasReportIndex(int index) {
        int lastIndex = BudgetDataHelper.getLastHasReportIndex(mBudget, getBook().getLocalId(), index);
        TLog.e(TAG, "getLastHasReportIndex:" + lastIndex + "\t" + index);
        return lastIndex;
    }

    /**
     * Returns -1 when there is no later index, which the right-arrow logic treats as the cue to
     * jump to the current cycle.
     */
    private int getNextHasReportIndex(int index) {
        int nextIndex = BudgetDataHelper.getNextHasReportIndex(mBudget, getBook().getLocalId(), index);
        TLog.e(TAG, "getNextHasReportIndex:" + nextIndex + "\t" + index);
        return nextIndex;
    }

    @OnClick({R.id.iv_arrow_left, R.id.iv_arrow_right, R.id.tv_budget_amount, R.id.tv_amount_ranking, R.id.tv_freq_ranking, R.id.iv_setting, R.id.view_share, R.id.iv_budget_amount_hint, R.id.tv_budget_amount_anchor})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_arrow_left:
                UMUtils.onEvent("budget_report_pageturn");
                // With no earlier index, the arrow just hides itself and mIndex stays as it was.
                int lastIndex = getLastHasReportIndex(mIndex);
                if (lastIndex == -1) {
                    mIvArrowLeft.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    mIndex = lastIndex;
                }

                refresh();

                //如果不是最后一个有账单的index,那么右箭头就显示
                //否则隐藏
                refreshArrow(mIndex);
                break;
            case R.id.iv_arrow_right:
                UMUtils.onEvent("budget_report_pageturn");
                // With no later reported index, the first tap jumps from a past cycle straight to
                // the current one; a tap on the current cycle only hides the arrow. For example,
                // mIndex 1 with current index 4 and no later report moves to 4.
                int nextIndex = getNextHasReportIndex(mIndex);
                if (nextIndex == -1) {
                    int curTimeIndex = getCurTimeIndex();
                    if (mIndex != curTimeIndex) {
                        mIndex = curTimeIndex;
                    } else {
                        mIvArrowRight.setVisibility(View.INVISIBLE);
                        return;
                    }
                } else {
                    mIndex = nextIndex;
                }
                refresh();

                //如果不是最后一个有账单的index，那么右箭头就显示
                //否则隐藏
                refreshArrow(mIndex);
                break;
            case R.id.iv_setting:
                UMUtils.onEvent("budget_report_setting", UMUtils.getBudgetType(true));
                BudgetEditActivity.start(this, mBudget);
                break;
            case R.id.iv_budget_amount_hint:
            case R.id.tv_budget_amount:
            case R.id.tv_budget_amount_anchor:
                // The hint is visible only after responsePart2Data saw a positive carried-over
                // amount on the current cycle and stored it as a Double tag, which this cast
                // relies on.
                if (mIvBudgetAmountHint.getVisibility() == View.VISIBLE) {
                    ToastUtils.showToast(BudgetDetailActivity.this, "已结转剩余预算" + DoubleUtils.getDoubleString((Double) mIvBudgetAmountHint.getTag()));
                }
                break;
            case R.id.tv_amount_ranking:
                // The two ranking tabs act as a toggle: selection and list visibility flip
                // together so exactly one list shows.
                view.setSelected(true);
                mTvFreqRanking.setSelected(false);
                mRecyclerView2.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_freq_ranking:
                view.setSelected(true);
                mTvAmountRanking.setSelected(false);
                mRecyclerView2.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                break;
            case R.id.view_share:
                //分享
                if (mAmountAdapter.getData().size() == 0) {
                    ToastUtils.showToast(BudgetDetailActivity.this, "无账单时分享报告：" + (mBudget.getC().getT() == 1 ? "该月" : "该年") + "没有记账哦");
                } else {
                    UMUtils.onEvent("budget_share");
                    BudgetReportActivity.start(BudgetDetailActivity.this, mBudget, mIndex);
                }
                break;
        }
    }

    /**
     * These contract callbacks are left empty; the screen reacts only to the responsePart* and
     * responseList callbacks.
     */
    @Override
    public void start(Object data) {

    }

    @Override
    public void complete(Object data) {

    }

    @Override
    public void error(String msg) {

    }

    @Override
    public void responsePart1Data(String[] dateSpan, int budgetType) {
        mDateSpan = dateSpan;
        if (budgetType == 0) {
            mTvDate.setText("总预算");
            mTvDateSpan.setText(TimeUtils.format(dateSpan[0], TimeUtils.getSlashYearMonthDayFormat()));
        } else if (budgetType == 1) {
            mTvDate.setText(TimeUtils.getMonth(dateSpan[0]) + "月预算");
            mTvDateSpan.setText(TimeUtils.format(dateSpan[0], TimeUtils.getSlashMonthDayFormat()).concat("-").concat(TimeUtils.format(dateSpan[1], TimeUtils.getSlashMonthDayFormat())));
        } else if (budgetType == 2) {
            mTvDate.setText("年总预算");
            mTvDateSpan.setText(TimeUtils.format(dateSpan[0], TimeUtils.getSlashYearMonthDayFormat()).concat("-").concat(TimeUtils.format(dateSpan[1], TimeUtils.getSlashYearMonthDayFormat())));
        }

    }

    @Override
    public void responsePart2Data(double budgetAmount, double budgetRemind, double remindAmount, double alreadyAmount) {
        mTvBudgetAmount.setText(DoubleUtils.getDoubleString(budgetAmount));

        int curTIndex = getCurTimeIndex();
        if (budgetRemind > 0 && mIndex == curTIndex) {
            mIvBudgetAmountHint.setVisibility(View.VISIBLE);
            mIvBudgetAmountHint.setTag(budgetRemind);
        } else {
            mIvBudgetAmountHint.setVisibility(View.INVISIBLE);
        }

        mTvRemindAmount.setText(DoubleUtils.getDoubleString(Math.abs(remindAmount)));
        mTvAlreadyAmount.setText(DoubleUtils.getDoubleString(alreadyAmount));
        if (remindAmount < 0) {
            mTvRemindAmountAnchor.setText("超支");
            mTvRemindAmount.setText(DoubleUtils.getDoubleString(Math.abs(remindAmount)));
            mTvRemindAmount.setTextColor(ContextCompat.getColor(this, R.color.red_FF8266));
        } else {
            mTvRemindAmount.setText(DoubleUtils.getDoubleString(remindAmount));
            mTvRemindAmountAnchor.setText("剩余");
            mTvRemindAmount.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
        }

        // The current cycle always shows "in progress", even when overspent. Past cycles show
        // overspent only when spending is strictly above the budget, so spending exactly equal
        // counts as completed.
        if (mIndex == curTIndex) {
            DrawableUtils.setTint(mTvStatus.getBackground(), R.color.yellow_FFF9E0);
            mTvStatus.setTextColor(ContextCompat.getColor(this, R.color.yellow_FFCA00));
            mIvStatus.setImageResource(R.mipmap.ic_budget_status_doing);
            mTvStatus.setText("预算进行中");
        } else if (alreadyAmount > budgetAmount) {     //已支出超过预算
            DrawableUtils.setTint(mTvStatus.getBackground(), R.color.red_FFE7E1);
            mTvStatus.setTextColor(ContextCompat.getColor(this, R.color.red_FF8266));
            mIvStatus.setImageResource(R.mipmap.ic_budget_status_over);
            mTvStatus.setText("预算超支");
        } else {
            DrawableUtils.setTint(mTvStatus.getBackground(), R.color.green_DEF6E4);
            mTvStatus.setTextColor(ContextCompat.getColor(this, R.color.green_68D282));
            mIvStatus.setImageResource(R.mipmap.ic_budget_status_ok);
            mTvStatus.setText("预算完成");
        }
    }

    @Override
    public void responsePart3Data(float amountPercent, float remindPercent, float canPayPercent) {
        if (amountPercent < 0) {
            mViewOverProgress.setVisibility(View.VISIBLE);
            mCircleProgressAmountRemind.setVisibility(View.INVISIBLE);
            mCircleProgressAmountComplete.setVisibility(View.INVISIBLE);
        } else {
            //支出/剩余
            if (mIndex == getCurTimeIndex()) {
                mCircleProgressAmountComplete.setVisibility(View.INVISIBLE);
                mCircleProgressAmountRemind.setVisibility(View.VISIBLE);
                mCircleProgressAmountRemind.setPresent(amountPercent);
            } else {
                mCircleProgressAmountRemind.setVisibility(View.INVISIBLE);
                mCircleProgressAmountComplete.setVisibility(View.VISIBLE);
                mCircleProgressAmountComplete.setPresent(amountPercent);
            }
            mViewOverProgress.setVisibility(View.GONE);
        }

        //本月剩余预算
        mLineProgressRemind.setPresent(remindPercent);
        //本月剩余可消费
        mLineProgressCanPay.setPresent(canPayPercent);
    }

    @Override
    public void responsePart4Data(int remindDay, final double canPayAmount, final double canPayAmountMonth, boolean isOver) {
        //剩余X天
        mTvRemind.setText(String.valueOf(remindDay));

        //本月/剩余可消费
        mTvCanPay.setText(DoubleUtils.getDoubleString(canPayAmount));
        mTvCanPay2.setText(DoubleUtils.getDoubleString(canPayAmount));

        //月均可消费
        mTvAveRemind.setText(DoubleUtils.getDoubleString(canPayAmountMonth));

        Budget.CBean cycle = mBudget.getC();
        // On the current cycle of a monthly or yearly budget, remindDay 0 swaps the remaining-data
        // group for the last-day hint. Its wording says "today" for monthly and "this month" for
        // yearly. Past cycles and total budgets hide both.
        if (mIndex == getCurTimeIndex() && cycle.getT() != 0) {
            if (remindDay == 0) {
                if (cycle.getT() == 1) {
                    mTvCanPay2Anchor1.setText("今天还能消费");
                    mTvCanPay2Anchor2.setText("，最后一天要加油啦！");
                } else if (cycle.getT() == 2) {
                    mTvCanPay2Anchor1.setText("本月还能消费");
                    mTvCanPay2Anchor2.setText("，最后一个月要加油啦！");
                }

                mGroupRemindData.setVisibility(View.INVISIBLE);
                mLlLastHint.setVisibility(View.VISIBLE);
            } else {
                mGroupRemindData.setVisibility(View.VISIBLE);
                mLlLastHint.setVisibility(View.GONE);
            }
        } else {
            mGroupRemindData.setVisibility(View.GONE);
            mLlLastHint.setVisibility(View.GONE);
        }

    }

    @Override
    public void responseList(List<Bill> amountBills, List<Triple<String, Double, Integer>> freqBills) {
        //金额排行
        mAmountAdapter.removeHeaderView(mEmptyView);
        if (amountBills.size() == 0) {
            mAmountAdapter.addHeaderView(mEmptyView);
        } else {
            for (int i = 0; i < amountBills.size(); i++) {
                Bill bill = amountBills.get(i);
                // A bill with a local parent id is replaced in place by its parent, with the child
                // attached as the fee bill; if the parent can't be found, the child stays in the
                // list.
                if (!TextUtils.isEmpty(bill.getLocalParentId())) {
                    Bill parentBill = BillDBHelper.queryById(bill.getLocalParentId());
                    if (parentBill != null) {
                        parentBill.setFeeBill(bill);
                        amountBills.set(i, parentBill);
                    }
                }
            }
        }
        mAmountAdapter.setNewInstance(amountBills);

        //次数排行
        mFreqAdapter.removeHeaderView(mEmptyView2);
        if (freqBills.size() == 0) {
            mFreqAdapter.addHeaderView(mEmptyView2);
        }
        mFreqAdapter.setNewInstance(freqBills);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Starts SyncManager2 with false once the screen is destroyed, after the superclass
        // teardown.
        SyncManager2.INSTANCE.start(false);
    }

}

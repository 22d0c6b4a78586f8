/*
 * Runs the screen that creates a new budget or edits an existing one, then saves it for the
 * current book. A "budget" intent extra chooses the mode: without it, loadData builds a fresh
 * Budget with defaults; with it, loadData fills the amount, carry-over switch and slogan for the
 * current period, which BudgetDataHelper locates from the book's start day. Every dialog, switch
 * and keyboard handler changes the single mBudget object in place and then calls refreshUI, which
 * picks the visible rows from the getT() value and rebuilds the description. Saving passes through
 * checkInput and then save, which stores the budget and opens BudgetDetailActivity, while the end
 * action stamps setEt and stores the budget directly.
 */
package com.drasatro.duck.feature.budget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.Budget;
import com.drasatro.duck.feature.dialog.dialogs.AppDialog;
import com.drasatro.duck.feature.dialog.dialogs.BudgetDialog;
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog;
import com.drasatro.duck.helper.BudgetDataHelper;
import com.drasatro.duck.manager.StaticDataManager;
import com.drasatro.duck.util.DateUtil;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.KeyboardUtils;
import com.drasatro.duck.util.MyTextWatcher;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeUtils;
import com.drasatro.duck.util.TimeZoneUtils;
import com.drasatro.duck.util.ToastUtils;
import com.drasatro.duck.util.UMUtils;
import com.drasatro.duck.widget.keyboard.CalcKeyboard;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class BudgetEditActivity extends BaseActivity2 {

    private static final String TAG = BudgetEditActivity.class.getSimpleName();

    @BindView(R.id.group_auto)
    Group mGroupAuto;
    @BindView(R.id.group_start_day)
    Group mGroupStartDay;
    @BindView(R.id.group_start_month)
    Group mGroupStartMonth;
    @BindView(R.id.tv_cycle)
    TextView mTvCycle;
    @BindView(R.id.tv_start_month)
    TextView mTvStartMonth;
    @BindView(R.id.tv_start_day)
    TextView mTvStartDay;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.view_budget_cycle)
    View mViewBudgetCycle;
    @BindView(R.id.switch_open)
    Switch mSwitchOpen;
    @BindView(R.id.et_slogan)
    EditText mEtSlogan;

    @BindView(R.id.tv_size_limit)
    TextView mTvSizeLimit;
    @BindView(R.id.et_amount)
    EditText mEtAmount;
    @BindView(R.id.tv_end)
    TextView mTvEnd;
    @BindView(R.id.iv_cycle_arrow)
    ImageView mIvCycleArrow;
    @BindView(R.id.tv_auto_desc)
    TextView mTvAutoDesc;


    int startDay;
    /**
     * Comes from the intent, or is replaced by a new Budget in loadData for a new budget, and
     * stays non-null from then on, because refreshDesc, checkInput and every click handler read it
     * without checks.
     */
    private Budget mBudget;
    /**
     * Set once in onCreateBefore; it decides whether the cycle row can be edited, which title is
     * shown and whether the creation analytics events fire in save.
     */
    private boolean isNew;

    /**
     * Stays null until loadData creates it, so initListener and the save click, which both
     * dereference it, need loadData to have run first.
     */
    CalcKeyboard calcKeyboard = null;

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * A null budget opens the screen in create mode; a non-null one has to survive the
     * Serializable round trip, because onCreateBefore reads it back with getSerializableExtra.
     */
    public static void start(Context context, Budget budget) {
        Intent intent = new Intent(context, BudgetEditActivity.class);
        intent.putExtra("budget", budget);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBefore() {
        mBudget = (Budget) getIntent().getSerializableExtra("budget");
        // 是新建预算还是修改
        isNew = mBudget == null;
    }

    @Override
    protected boolean isButterKnife() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_budget_edit;
    }

    private Book getBook() {
        return StaticDataManager.Companion.getInstance().getBook();
    }

    @Override
    protected void initView() {
        // Create mode keeps the cycle row clickable. Edit mode locks it, hides its arrow and shows
        // the end-budget action, so a saved budget's cycle can only be changed by ending it.
        if (isNew) {
            mViewBudgetCycle.setEnabled(true);
            mTvCycle.setEnabled(true);
        } else {
            mIvCycleArrow.setVisibility(View.GONE);
            mTvEnd.setVisibility(View.VISIBLE);

            // 预算周期不允许编辑
            mViewBudgetCycle.setEnabled(false);
            mTvCycle.setEnabled(false);
            mTvTitle.setText("修改总预算");
        }
    }

    @Override
    protected void loadData() {

        calcKeyboard = new CalcKeyboard(this);
        // Binds the calculator to the amount field; the lambda returns null to satisfy the Kotlin
        // Unit return type.
        calcKeyboard.config(keyboard -> {
            keyboard.editText = mEtAmount;
            keyboard.setMoveView(findViewById(R.id.key_help));
            return null;
        });

        startDay = getBook().getStartDay();

        // New-budget defaults: setT(1) makes refreshUI take its monthly branch, setSr gets the
        // current month and setCt gets the current UTC time.
        if (isNew) {
            mBudget = new Budget();
            Budget.CBean c = new Budget.CBean();
            c.setT(1);
            c.setSr(DateUtil.getCurrentMonth());
            c.setF(1);
            mBudget.setCt(TimeZoneUtils.getCurrentUTCTime());
            mBudget.setC(c);
        } else {
            // 编辑状态
            int index = BudgetDataHelper.getIndex(mBudget, getBook().getStartDay());
            double budgetAmount = BudgetDataHelper.getAmountByIndex(mBudget, index);
            // A zero amount leaves the field empty instead of showing 0.
            if (budgetAmount == 0) {
                mEtAmount.setText("");
            } else {
                mEtAmount.setText(DoubleUtils.getDoubleString(budgetAmount));
            }
            int open = BudgetDataHelper.getOpenByIndex(mBudget, index);
            TLog.e(TAG, "open:" + open);

            mSwitchOpen.setChecked(open == 1);
            mEtSlogan.setText(mBudget.getS());
        }

        // Runs after mBudget is guaranteed non-null, because refreshUI and refreshDesc read
        // mBudget.getC() right away.
        refreshUI();
    }

    @Override
    protected void initListener() {
        calcKeyboard.setOkListener(new Function1<Double, Unit>() {
            @Override
            public Unit invoke(Double aDouble) {
                // Writes the Double through string concatenation, so 100 shows as "100.0" and 12.5
                // as "12.5".
                mEtAmount.setText(aDouble + "");
                return null;
            }
        });

        calcKeyboard.setInterruptListener(new Function1<Double, Boolean>() {
            @Override
            public Boolean invoke(Double aDouble) {
                // A negative result shows a toast and returns true; every other result returns
                // null.
                if (aDouble < 0) {
                    ToastUtils.showToast(BudgetEditActivity.this, "金额不能小于0");
                    return true;
                }
                return null;
            }
        });

        // Sets the counter before the watcher is attached, so a slogan loaded in edit mode is
        // counted too, for example 7 characters give "7/20".
        mTvSizeLimit.setText(mEtSlogan.length() + "/20");

        mEtSlogan.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mTvSizeLimit.setText(editable.length() + "/20");
            }
        });
        // Every edit to the amount rebuilds the carry-over description, because the "on" text
        // quotes the typed amount.
        mEtAmount.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                refreshDesc();
            }
        });
    }

    /**
     * Builds the text under the carry-over switch. A getT() of 1 uses the month wording, 2 uses
     * the year wording, and any other value leaves both words empty. When the switch is on, the
     * text quotes the typed amount, or "0.00" when the field is empty.
     */
    private void refreshDesc() {
        String timeUnit = "";
        String remain = "";
        if (mBudget.getC().getT() == 1) {
            timeUnit = "月";
            remain = "本月";
        } else if (mBudget.getC().getT() == 2) {
            timeUnit = "年";
            remain = "今年";
        }

        String amountStr = mEtAmount.getText().toString();
        if (mSwitchOpen.isChecked()) {
            mTvAutoDesc.setText("关闭后，本".concat(timeUnit).concat("预算金额将会恢复至")
                    .concat(TextUtils.isEmpty(amountStr) ? "0.00" : amountStr));
        } else {
            mTvAutoDesc.setText("开启后，下".concat(timeUnit).concat("预算金额=预算金额+")
                    .concat(remain).concat("剩余预算"));
        }
    }

    /**
     * Checks the form and copies it into mBudget. Returns false after a toast when the amount is
     * negative, or when a getT() of 0 has a start time in the future. The amount and slogan are
     * written before the date check, so a rejected date still leaves them changed on mBudget.
     */
    private boolean checkInput() {
        String amountStr = mEtAmount.getText().toString().trim();
        // Empty text, or a lone "-", "+" or ".", counts as 0, so Double.parseDouble never sees
        // those inputs.
        if (TextUtils.isEmpty(amountStr) || amountStr.equals("-")
                || amountStr.equals("+") || amountStr.equals(".")) {
            amountStr = "0";
        }
        if (Double.parseDouble(amountStr) < 0) {
            ToastUtils.showToast(this, "金额不能小于0");
            return false;
        }

        BudgetDataHelper.setBudgetAmount(mBudget, Double.parseDouble(amountStr),
                getBook().getStartDay());
        String slogan = mEtSlogan.getText().toString();
        mBudget.setS(slogan);


        switch (mBudget.getC().getT()) {
            case 0:
                String now = TimeZoneUtils.getCurrentUTCTime();
                String target = mBudget.getCt();
                // Compares the two UTC time strings as text; a stored time that sorts after now is
                // rejected.
                if (now.compareTo(target) < 0) {
                    ToastUtils.showToast(this, "不能选择未来日期");
                    return false;
                }
                break;
            case 1:
            // Only the 1 and 2 branches store the switch state; branch 0 leaves the open status
            // unchanged.
            case 2:
                int open = mSwitchOpen.isChecked() ? 1 : 0;
                BudgetDataHelper.setBudgetStatus(mBudget, open, getBook().getStartDay());
                break;
        }
        return true;
    }

    /**
     * Applies the getT() value to the form. 0 shows the start-day row with getCt converted to
     * local time, 1 shows only the carry-over group, and 2 also shows the start month taken from
     * getSr. Any other value changes the description only.
     */
    private void refreshUI() {
        refreshDesc();

        Budget.CBean c = mBudget.getC();
        switch (c.getT()) {
            case 0:
                mTvStartDay.setText(TimeUtils.format(TimeZoneUtils.utcToLocal(mBudget.getCt()),
                        TimeUtils.getSlashYearMonthDayFormat()));
                mTvCycle.setText("无");

                mGroupAuto.setVisibility(View.GONE);
                mGroupStartDay.setVisibility(View.VISIBLE);
                mGroupStartMonth.setVisibility(View.GONE);
                break;
            case 1:
                mTvCycle.setText("每月");

                mGroupAuto.setVisibility(View.VISIBLE);
                mGroupStartDay.setVisibility(View.GONE);
                mGroupStartMonth.setVisibility(View.GONE);
                break;
            case 2:
                mTvStartMonth.setText(c.getSr() + "月");
                mTvCycle.setText("每年");

                mGroupAuto.setVisibility(View.VISIBLE);
                mGroupStartDay.setVisibility(View.GONE);
                mGroupStartMonth.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick({R.id.tv_title_save, R.id.tv_end, R.id.view_budget_cycle, R.id.view_start_day,
            R.id.view_start_month, R.id.tv_auto})
    public void onViewClicked(View view) {
        // Hides the soft keyboard first, so any dialog opened below is not covered by it.
        KeyboardUtils.hideSoftInput(this);
        switch (view.getId()) {
            case R.id.tv_end:
                StringBuilder sb = new StringBuilder();
                sb.append("确认结束当前的预算吗？");
                // getLastHasReportIndex returns -1 when no period up to curIndex has a report; any
                // other value adds a warning that past reports will not be kept.
                int curIndex = BudgetDataHelper.getIndex(mBudget, getBook().getStartDay());
                // 最近一期有预算报告的周期序号
                int lastIndex = BudgetDataHelper.getLastHasReportIndex(mBudget, getBook().getLocalId(),
                        curIndex);
                if (lastIndex != -1) {
                    // 有过预算报告
                    sb.append("结束后，不再保留过去的预算报告");
                }
                UMUtils.onEvent("budget_report_finish", UMUtils.getBudgetType(true));

                AppDialog.INSTANCE.showMessageDialog(this, Gravity.BOTTOM,
                        "结束预算", sb.toString(), "结束", "取消", true, null,
                        new Function0<Unit>() {
                            @Override
                            public Unit invoke() {

                                // On confirm, the end time is stamped and saved right away without
                                // checkInput, and then both this screen and BudgetDetailActivity
                                // are closed.
                                mBudget.setEt(TimeZoneUtils.getCurrentUTCTime());
                                BudgetDataHelper.save(getBook().getLocalId(), mBudget);
                                UMUtils.onEvent("budget_report_finish_confirm", UMUtils.getCycleType(mBudget.getC().getT()));
                                finish();
                                App.Companion.finishActivity(BudgetDetailActivity.class);

                                return null;
                            }
                        });
                break;
            case R.id.tv_title_save:
                // When the calculator's OK key shows "==", an expression is still pending. This
                // tap evaluates it into the amount field instead of saving, so the user has to tap
                // save again.
                if (calcKeyboard.tvOk.getText().toString().equals("==")){
                    calcKeyboard.tvOk.performClick();
                } else {
                    save();
                }
                break;
            case R.id.tv_auto:
                // Toggles the switch and stores the new status on mBudget immediately, so the
                // state is kept even before save runs checkInput.
                mSwitchOpen.setChecked(!mSwitchOpen.isChecked());
                int open = mSwitchOpen.isChecked() ? 1 : 0;
                BudgetDataHelper.setBudgetStatus(mBudget, open, getBook().getStartDay());
                refreshUI();
                break;
            case R.id.view_budget_cycle:
                // initView disables this row in edit mode, so changing the getT() value here
                // applies to new budgets.
                BudgetDialog.INSTANCE.showBudgetCycleDialog(this, new Function1<Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer integer) {
                        mBudget.getC().setT(integer);
                        refreshUI();
                        return null;
                    }
                });
                break;
            case R.id.view_start_month:
                BudgetDialog.INSTANCE.showStartMonthDialog(
                        this, mTvStartMonth.getText().toString(), new Function1<Integer, Unit>() {
                            @Override
                            public Unit invoke(Integer integer) {
                                mTvStartMonth.setText(integer + "月");
                                mBudget.getC().setSr(integer);
                                refreshUI();

                                return null;
                            }
                        });
                break;
            case R.id.view_start_day:
                Time2Dialog.INSTANCE.showDateTimeDialog(this, mBudget.getCt(),
                        1, false, new Function1<String, Unit>() {
                            @Override
                            public Unit invoke(String s) {
                                // 不允许选择未来时间
                                if (s.substring(0, 8).compareTo(TimeUtils.getCurrentTime().substring(0, 8)) > 0) {
                                    ToastUtils.showToast(BudgetEditActivity.this, "请勿选择未来日期");
                                } else {
                                    mTvStartDay.setText(TimeUtils.format(s, TimeUtils.getSlashYearMonthDayFormat()));
                                    // The display uses the local value, while mBudget keeps the
                                    // UTC conversion, which checkInput later compares with the
                                    // current UTC time.
                                    mBudget.setCt(TimeZoneUtils.localToUTC(s));
                                }
                                return null;
                            }
                        });
                break;
        }
    }

    /**
     * Runs only after checkInput succeeds. It then normalises the cycle fields: 0 clears setSr and
     * sets an empty setOr list, 1 clears setSr, and 2 keeps the chosen month. Finally it stores
     * the budget for the book, opens the detail screen with the same object and closes this one.
     */
    private void save() {
        if (checkInput()) {
            Budget.CBean cycle = mBudget.getC();

            switch (cycle.getT()) {
                case 0:
                    cycle.setSr(0);
                    mBudget.setOr(new ArrayList<>());
                    break;
                case 1:
                    cycle.setSr(0);
                    break;
                case 2:
                    if (isNew) {
                        UMUtils.onEvent("budget_createall_year_start", cycle.getSr() + "");
                    }
                    break;
            }

            if (isNew) {
                UMUtils.onEvent("budget_createall_target", mEtSlogan.getText().toString().length() + "");
                UMUtils.onEvent("budget_createall_time", UMUtils.getCycleType(mBudget.getC().getT()));
                UMUtils.onEvent("budget_createall_carryforward", UMUtils.getSwitch(mSwitchOpen.isChecked()));
                UMUtils.onEvent("budget_createall_success");
            }

            BudgetDataHelper.save(getBook().getLocalId(), mBudget);
            BudgetDetailActivity.start(this, mBudget);
            finish();
        }
    }
}

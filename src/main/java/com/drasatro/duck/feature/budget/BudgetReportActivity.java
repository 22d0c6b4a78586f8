/*
 * Shows a shareable budget report. The activity reads a budget, an index and a from-dialog flag
 * from its intent, then hosts a BudgetReportFragment that draws the report and drives it from the
 * buttons around it. Share buttons ask for image permission, tint the fragment's card, hand its
 * cl_share view to ShareHelper and reset the tint. The eye control masks or reveals the amounts
 * through the fragment. Both click handlers use mFragment, so they rely on onCreate having set it.
 */
package com.drasatro.duck.feature.budget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.data.model.Budget;
import com.drasatro.duck.manager.PermissionManager;
import com.drasatro.duck.share.ShareHelper;
import com.drasatro.duck.util.UMUtils;

import me.yokeyword.fragmentation.SupportHelper;

public class BudgetReportActivity extends BaseActivity2 {

    private static final String TAG = "BudgetReportActivity";

    /**
     * Opens the report as if it was not launched from the share dialog, so any share event logged
     * later uses the non-dialog name.
     */
    public static void start(Context context, Budget budget, int index) {
        start(context, budget, index, false);
    }

    /**
     * The three extra keys must match the ones read in onCreateBefore. A missing index reads back
     * as 0 and a missing flag as false.
     */
    public static void start(Context context, Budget budget, int index, boolean fromDialog) {
        Intent intent = new Intent(context, BudgetReportActivity.class);
        intent.putExtra("budget", budget);
        intent.putExtra("index", index);
        intent.putExtra("from_dialog", fromDialog);
        context.startActivity(intent);
    }

    @BindView(R.id.iv_eye)
    ImageView mIvEye;
    @BindView(R.id.tv_hint_amount)
    TextView mTvHintAmount;

    private Budget mBudget;
    BudgetReportFragment mFragment;
    private int mIndex;
    private boolean mFromDialog;

    @Override
    protected void onCreateBefore() {
        mBudget = (Budget) getIntent().getSerializableExtra("budget");
        mIndex = getIntent().getIntExtra("index", 0);
        mFromDialog = getIntent().getBooleanExtra("from_dialog", false);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected boolean isButterKnife() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start builds and loads the fragment from the intent values. After recreation the
        // fragment manager has already restored it, so it is looked up by class instead of adding
        // a second copy, and mFragment points at the one on screen.
        if (savedInstanceState == null) {
            mFragment = BudgetReportFragment.newInstance(mBudget, mIndex);
            loadRootFragment(R.id.fl_content, mFragment);
        } else {
            mFragment = SupportHelper.findFragment(getSupportFragmentManager(), BudgetReportFragment.class);
        }
    }

    @OnClick({R.id.iv_qq, R.id.iv_qzone, R.id.iv_wechat, R.id.iv_moment, R.id.iv_sina, R.id.iv_download})
    public void onClickShared(View view) {
        // Nothing is tinted or shared unless the permission check reports a grant. The callback
        // keeps the clicked view so the switch below can pick the target.
        PermissionManager.checkImagePermission(this, new PermissionManager.OnCheckPermissionListener() {
            @Override
            public void onGranted() {
                // setShowBackground switches the tint of the card and its circles. The view handed
                // to ShareHelper is the cl_share container inside the fragment; the tint is reset
                // once it is captured.
                mFragment.setShowBackground(true);
                View view1 = mFragment.findViewById(R.id.cl_share);
                // The analytics event name depends on how the screen was opened, as taken from the
                // from_dialog extra.
                if (mFromDialog) {
                    UMUtils.onEvent("budget_sharepop_share_success");
                } else {
                    UMUtils.onEvent("budget_share_success");
                }

                // Every share target gets the same container view. An id not listed here still
                // logs the success event and toggles the tint.
                switch (view.getId()) {
                    case R.id.iv_qq:
                        ShareHelper.INSTANCE.shareQQ(view1, BudgetReportActivity.this);
                        break;
                    case R.id.iv_qzone:
                        ShareHelper.INSTANCE.shareQZone(view1, BudgetReportActivity.this);
                        break;
                    case R.id.iv_wechat:
                        ShareHelper.INSTANCE.shareWeChat(view1, BudgetReportActivity.this);
                        break;
                    case R.id.iv_moment:
                        ShareHelper.INSTANCE.shareMoment(view1, BudgetReportActivity.this);
                        break;
                    case R.id.iv_sina:
                        ShareHelper.INSTANCE.shareSina(view1, BudgetReportActivity.this);
                        break;
                    case R.id.iv_download:
                        ShareHelper.INSTANCE.saveLocal(view1, BudgetReportActivity.this);
                        break;
                }
                mFragment.setShowBackground(false);
            }
        });
    }

    @OnClick({R.id.iv_eye, R.id.tv_hint_amount, R.id.iv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_eye:
            case R.id.tv_hint_amount:
                // The eye's selected state is the only record of whether amounts are hidden:
                // selected means masked. Tapping either the icon or its label flips it, and the
                // fragment, icon and label text follow.
                mIvEye.setSelected(!mIvEye.isSelected());
                if (mIvEye.isSelected()) {
                    mFragment.setHintAmount(true);
                    mIvEye.setImageResource(R.mipmap.ic_eye_close_2);
                    mTvHintAmount.setText("显示金额");
                } else {
                    mFragment.setHintAmount(false);
                    mIvEye.setImageResource(R.mipmap.ic_eye_open_2);
                    mTvHintAmount.setText("隐藏金额");
                }
                break;
            case R.id.iv_close:
                finish();
                break;
            default:
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_budget_report;
    }

}

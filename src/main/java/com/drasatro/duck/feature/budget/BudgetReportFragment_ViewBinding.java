/*
 * Binds BudgetReportFragment's 21 view fields to their ids in the fragment's view and clears them
 * again on unbind. No click listeners are set here.
 */
package com.drasatro.duck.feature.budget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasatro.duck.R;
import com.drasatro.duck.widget.CircleProgress;

public class BudgetReportFragment_ViewBinding implements Unbinder {
  private BudgetReportFragment target;

  /**
   * source must be the fragment's inflated root. Each lookup throws with the field name if its id
   * is missing, and findRequiredViewAsType also checks the view's type.
   */
  public BudgetReportFragment_ViewBinding(BudgetReportFragment target, View source) {
    this.target = target;

    // Only the two lists are bound here; their adapters are attached later, in loadData.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerView2 = Utils.findRequiredViewAsType(source, R.id.recycler_view2, "field 'mRecyclerView2'", RecyclerView.class);
    // cl_share and the six circles are bound as plain View because the fragment only uses their
    // backgrounds, for tinting.
    target.mClShare = Utils.findRequiredView(source, R.id.cl_share, "field 'mClShare'");
    target.mCircleProgressAmountComplete = Utils.findRequiredViewAsType(source, R.id.view_progress_amount_complete, "field 'mCircleProgressAmountComplete'", CircleProgress.class);
    target.mViewOverProgress = Utils.findRequiredView(source, R.id.view_over_progress, "field 'mViewOverProgress'");
    target.mTvSlogan = Utils.findRequiredViewAsType(source, R.id.tv_slogan, "field 'mTvSlogan'", TextView.class);
    target.mTvTitleDate = Utils.findRequiredViewAsType(source, R.id.tv_title_date, "field 'mTvTitleDate'", TextView.class);
    target.mTvBudgetAmount = Utils.findRequiredViewAsType(source, R.id.tv_budget_amount, "field 'mTvBudgetAmount'", TextView.class);
    target.mTvRemindAmount = Utils.findRequiredViewAsType(source, R.id.tv_remind_amount, "field 'mTvRemindAmount'", TextView.class);
    target.mTvAlreadyAmount = Utils.findRequiredViewAsType(source, R.id.tv_already_amount, "field 'mTvAlreadyAmount'", TextView.class);
    target.mTvRemindAmountAnchor = Utils.findRequiredViewAsType(source, R.id.tv_remind_amount_anchor, "field 'mTvRemindAmountAnchor'", TextView.class);
    // mIvSeal and the amount views get their content only from the presenter callbacks.
    target.mIvSeal = Utils.findRequiredViewAsType(source, R.id.iv_seal, "field 'mIvSeal'", ImageView.class);
    target.mCircle1 = Utils.findRequiredView(source, R.id.circle1, "field 'mCircle1'");
    target.mCircle2 = Utils.findRequiredView(source, R.id.circle2, "field 'mCircle2'");
    target.mCircle3 = Utils.findRequiredView(source, R.id.circle3, "field 'mCircle3'");
    target.mCircle4 = Utils.findRequiredView(source, R.id.circle4, "field 'mCircle4'");
    target.mCircle5 = Utils.findRequiredView(source, R.id.circle5, "field 'mCircle5'");
    target.mCircle6 = Utils.findRequiredView(source, R.id.circle6, "field 'mCircle6'");
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
    // groupFreq is a ConstraintLayout Group, so its visibility applies to every view it
    // references.
    target.groupFreq = Utils.findRequiredViewAsType(source, R.id.group_freq, "field 'groupFreq'", Group.class);
  }

  @Override
  public void unbind() {
    BudgetReportFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to its view tree. After unbind, any
    // fragment method that touches these views, such as setHintAmount, would hit null.
    target.mRecyclerView = null;
    target.mRecyclerView2 = null;
    target.mClShare = null;
    target.mCircleProgressAmountComplete = null;
    target.mViewOverProgress = null;
    target.mTvSlogan = null;
    target.mTvTitleDate = null;
    target.mTvBudgetAmount = null;
    target.mTvRemindAmount = null;
    target.mTvAlreadyAmount = null;
    target.mTvRemindAmountAnchor = null;
    target.mIvSeal = null;
    target.mCircle1 = null;
    target.mCircle2 = null;
    target.mCircle3 = null;
    target.mCircle4 = null;
    target.mCircle5 = null;
    target.mCircle6 = null;
    target.mIvAvatar = null;
    target.mTvNickname = null;
    target.groupFreq = null;
  }
}

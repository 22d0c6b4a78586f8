/*
 * Looks up the budget detail screen's views by resource id under a root view, stores them in the
 * activity's fields, and wires nine clickable views to the activity's single onViewClicked handler
 * through ButterKnife's debouncing click listener. The constructor does every lookup and all
 * wiring in one pass. unbind reverses that work: it nulls the activity's view fields, detaches
 * every listener and drops its own references. unbind works once per instance, because a second
 * call finds target already cleared and throws.
 */
package com.drasatro.duck.feature.budget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.duck.R;
import com.drasatro.duck.widget.CircleProgress;
import com.drasatro.duck.widget.LineProgress;

public class BudgetDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private BudgetDetailActivity target;

  /**
   * These view* fields hold each view that received a click listener, so unbind can remove the
   * listeners. This includes the settings icon, the budget amount anchor and the share view, for
   * which the activity has no field.
   */
  private View viewAmountRanking;

  private View viewFreqRanking;

  private View viewBudgetAmount;

  private View viewArrowLeft;

  private View viewArrowRight;

  private View viewBudgetAmountHint;

  private View viewImageClick;

  private View viewBudgetAmountClick;

  private View viewShare;

  /**
   * Uses the window's decor view as the search root, so the activity's layout must already be
   * attached when this runs.
   */
  public BudgetDetailActivity_ViewBinding(BudgetDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup here is required, so a layout missing one of these ids, or holding a view of the
   * wrong type, makes construction fail instead of leaving a field null.
   */
  public BudgetDetailActivity_ViewBinding(final BudgetDetailActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener. The view is found once,
    // cast for the activity field, remembered in a view* field and then given its listener.
    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerView2 = Utils.findRequiredViewAsType(source, R.id.recycler_view2, "field 'mRecyclerView2'", RecyclerView.class);
    // The description string only feeds ButterKnife's error message when the id is missing or the
    // cast fails.
    view = Utils.findRequiredView(source, R.id.tv_amount_ranking, "field 'mTvAmountRanking' and method 'onViewClicked'");
    target.mTvAmountRanking = Utils.castView(view, R.id.tv_amount_ranking, "field 'mTvAmountRanking'", TextView.class);
    viewAmountRanking = view;
    // Every listener forwards to the same onViewClicked(View), so the activity has to branch on
    // the clicked view's id. The debouncing base class drops rapid repeat clicks before doClick
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_freq_ranking, "field 'mTvFreqRanking' and method 'onViewClicked'");
    target.mTvFreqRanking = Utils.castView(view, R.id.tv_freq_ranking, "field 'mTvFreqRanking'", TextView.class);
    viewFreqRanking = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvSlogan = Utils.findRequiredViewAsType(source, R.id.tv_slogan, "field 'mTvSlogan'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_budget_amount, "field 'mTvBudgetAmount' and method 'onViewClicked'");
    target.mTvBudgetAmount = Utils.castView(view, R.id.tv_budget_amount, "field 'mTvBudgetAmount'", TextView.class);
    viewBudgetAmount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvRemindAmount = Utils.findRequiredViewAsType(source, R.id.tv_remind_amount, "field 'mTvRemindAmount'", TextView.class);
    target.mTvAlreadyAmount = Utils.findRequiredViewAsType(source, R.id.tv_already_amount, "field 'mTvAlreadyAmount'", TextView.class);
    target.mTvAveRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind_ave, "field 'mTvAveRemind'", TextView.class);
    target.mTvRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'mTvRemind'", TextView.class);
    target.mTvCanPay = Utils.findRequiredViewAsType(source, R.id.tv_can_pay, "field 'mTvCanPay'", TextView.class);
    target.mTvRemindAmountAnchor = Utils.findRequiredViewAsType(source, R.id.tv_remind_amount_anchor, "field 'mTvRemindAmountAnchor'", TextView.class);
    target.mTvRemindAnchor = Utils.findRequiredViewAsType(source, R.id.tv_remind_anchor, "field 'mTvRemindAnchor'", TextView.class);
    target.mTvCanPayAnchor = Utils.findRequiredViewAsType(source, R.id.tv_can_pay_anchor, "field 'mTvCanPayAnchor'", TextView.class);
    target.mTvRemindAveAnchor = Utils.findRequiredViewAsType(source, R.id.tv_remind_ave_anchor, "field 'mTvRemindAveAnchor'", TextView.class);
    target.mLineProgressRemind = Utils.findRequiredViewAsType(source, R.id.view_progress_remind, "field 'mLineProgressRemind'", LineProgress.class);
    target.mLineProgressCanPay = Utils.findRequiredViewAsType(source, R.id.view_progress_can_pay, "field 'mLineProgressCanPay'", LineProgress.class);
    target.mCircleProgressAmountRemind = Utils.findRequiredViewAsType(source, R.id.view_progress_amount, "field 'mCircleProgressAmountRemind'", CircleProgress.class);
    target.mCircleProgressAmountComplete = Utils.findRequiredViewAsType(source, R.id.view_progress_amount_complete, "field 'mCircleProgressAmountComplete'", CircleProgress.class);
    // Kept as a plain View with no cast, so a widget of any type with this id is accepted.
    target.mViewOverProgress = Utils.findRequiredView(source, R.id.view_over_progress, "field 'mViewOverProgress'");
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    target.mTvDateSpan = Utils.findRequiredViewAsType(source, R.id.tv_date_span, "field 'mTvDateSpan'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_arrow_left, "field 'mIvArrowLeft' and method 'onViewClicked'");
    target.mIvArrowLeft = Utils.castView(view, R.id.iv_arrow_left, "field 'mIvArrowLeft'", ImageView.class);
    viewArrowLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_arrow_right, "field 'mIvArrowRight' and method 'onViewClicked'");
    target.mIvArrowRight = Utils.castView(view, R.id.iv_arrow_right, "field 'mIvArrowRight'", ImageView.class);
    viewArrowRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Two ConstraintLayout Group instances are bound here. A Group controls the visibility of all
    // the views it references as one unit.
    target.mGroupRemindData = Utils.findRequiredViewAsType(source, R.id.group_remind_data, "field 'mGroupRemindData'", Group.class);
    target.mLlLastHint = Utils.findRequiredViewAsType(source, R.id.ll_last_hint, "field 'mLlLastHint'", LinearLayout.class);
    target.mGroupShare = Utils.findRequiredViewAsType(source, R.id.group_share, "field 'mGroupShare'", Group.class);
    target.mTvCanPay2 = Utils.findRequiredViewAsType(source, R.id.tv_can_pay2, "field 'mTvCanPay2'", TextView.class);
    target.mTvCanPay2Anchor1 = Utils.findRequiredViewAsType(source, R.id.tv_can_pay2_anchor, "field 'mTvCanPay2Anchor1'", TextView.class);
    target.mTvCanPay2Anchor2 = Utils.findRequiredViewAsType(source, R.id.tv_can_pay2_anchor2, "field 'mTvCanPay2Anchor2'", TextView.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
    target.mIvStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'mIvStatus'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_budget_amount_hint, "field 'mIvBudgetAmountHint' and method 'onViewClicked'");
    target.mIvBudgetAmountHint = Utils.castView(view, R.id.iv_budget_amount_hint, "field 'mIvBudgetAmountHint'", ImageView.class);
    viewBudgetAmountHint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These three views are only click targets. No activity field receives them, so their view*
    // field is the only reference unbind can use to detach the listener.
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'onViewClicked'");
    viewImageClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_budget_amount_anchor, "method 'onViewClicked'");
    viewBudgetAmountClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_share, "method 'onViewClicked'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Clears target before anything else, so the instance counts as unbound even if a later step
   * fails. A second call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    BudgetDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field the constructor assigned, so the activity stops holding views after
    // unbinding. A field added to the constructor must also be cleared here.
    target.mRecyclerView = null;
    target.mRecyclerView2 = null;
    target.mTvAmountRanking = null;
    target.mTvFreqRanking = null;
    target.mTvSlogan = null;
    target.mTvBudgetAmount = null;
    target.mTvRemindAmount = null;
    target.mTvAlreadyAmount = null;
    target.mTvAveRemind = null;
    target.mTvRemind = null;
    target.mTvCanPay = null;
    target.mTvRemindAmountAnchor = null;
    target.mTvRemindAnchor = null;
    target.mTvCanPayAnchor = null;
    target.mTvRemindAveAnchor = null;
    target.mLineProgressRemind = null;
    target.mLineProgressCanPay = null;
    target.mCircleProgressAmountRemind = null;
    target.mCircleProgressAmountComplete = null;
    target.mViewOverProgress = null;
    target.mTvDate = null;
    target.mTvDateSpan = null;
    target.mIvArrowLeft = null;
    target.mIvArrowRight = null;
    target.mGroupRemindData = null;
    target.mLlLastHint = null;
    target.mGroupShare = null;
    target.mTvCanPay2 = null;
    target.mTvCanPay2Anchor1 = null;
    target.mTvCanPay2Anchor2 = null;
    target.mTvStatus = null;
    target.mIvStatus = null;
    target.mIvBudgetAmountHint = null;

    // Each listener is removed because the anonymous listeners capture the activity; a view
    // outliving the binding would otherwise keep the activity reachable.
    viewAmountRanking.setOnClickListener(null);
    viewAmountRanking = null;
    viewFreqRanking.setOnClickListener(null);
    viewFreqRanking = null;
    viewBudgetAmount.setOnClickListener(null);
    viewBudgetAmount = null;
    viewArrowLeft.setOnClickListener(null);
    viewArrowLeft = null;
    viewArrowRight.setOnClickListener(null);
    viewArrowRight = null;
    viewBudgetAmountHint.setOnClickListener(null);
    viewBudgetAmountHint = null;
    viewImageClick.setOnClickListener(null);
    viewImageClick = null;
    viewBudgetAmountClick.setOnClickListener(null);
    viewBudgetAmountClick = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}

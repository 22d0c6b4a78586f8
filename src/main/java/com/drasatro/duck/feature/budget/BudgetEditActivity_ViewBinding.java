/*
 * Connects BudgetEditActivity's annotated fields to their layout views by id, and sends clicks on
 * six views to onViewClicked through ButterKnife's debouncing listener. The one-argument
 * constructor searches the window's decor view, so the activity's layout has to be set before the
 * binding is created. Each required-view lookup fails with an exception when its id is missing or
 * has a different view type. unbind clears the fields, removes the listeners and may be called
 * only once.
 */
package com.drasatro.duck.feature.budget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.duck.R;

public class BudgetEditActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind is detected.
   */
  private BudgetEditActivity target;

  /**
   * Each clickable view is kept here so that unbind can remove its listener, including the views
   * the activity has no field for.
   */
  private View viewStartDay;

  private View viewStartMonth;

  private View viewBudgetCycle;

  private View viewEnd;

  private View viewAuto;

  private View viewTitleSave;

  public BudgetEditActivity_ViewBinding(BudgetEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BudgetEditActivity_ViewBinding(final BudgetEditActivity target, View source) {
    this.target = target;

    View view;
    target.mGroupAuto = Utils.findRequiredViewAsType(source, R.id.group_auto, "field 'mGroupAuto'", Group.class);
    target.mGroupStartDay = Utils.findRequiredViewAsType(source, R.id.group_start_day, "field 'mGroupStartDay'", Group.class);
    target.mGroupStartMonth = Utils.findRequiredViewAsType(source, R.id.group_start_month, "field 'mGroupStartMonth'", Group.class);
    target.mTvCycle = Utils.findRequiredViewAsType(source, R.id.tv_cycle, "field 'mTvCycle'", TextView.class);
    target.mTvStartMonth = Utils.findRequiredViewAsType(source, R.id.tv_start_month, "field 'mTvStartMonth'", TextView.class);
    target.mTvStartDay = Utils.findRequiredViewAsType(source, R.id.tv_start_day, "field 'mTvStartDay'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // The cycle row serves as both a field and a click target, so the same view reference is
    // stored twice.
    view = Utils.findRequiredView(source, R.id.view_budget_cycle, "field 'mViewBudgetCycle' and method 'onViewClicked'");
    target.mViewBudgetCycle = view;
    viewBudgetCycle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mSwitchOpen = Utils.findRequiredViewAsType(source, R.id.switch_open, "field 'mSwitchOpen'", Switch.class);
    target.mEtSlogan = Utils.findRequiredViewAsType(source, R.id.et_slogan, "field 'mEtSlogan'", EditText.class);
    target.mTvSizeLimit = Utils.findRequiredViewAsType(source, R.id.tv_size_limit, "field 'mTvSizeLimit'", TextView.class);
    target.mEtAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'mEtAmount'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_end, "field 'mTvEnd' and method 'onViewClicked'");
    // castView checks the view already found against TextView, the type of the mTvEnd field.
    target.mTvEnd = Utils.castView(view, R.id.tv_end, "field 'mTvEnd'", TextView.class);
    viewEnd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mIvCycleArrow = Utils.findRequiredViewAsType(source, R.id.iv_cycle_arrow, "field 'mIvCycleArrow'", ImageView.class);
    target.mTvAutoDesc = Utils.findRequiredViewAsType(source, R.id.tv_auto_desc, "field 'mTvAutoDesc'", TextView.class);
    // The start-day, start-month, auto and save views only forward clicks and are never assigned
    // to an activity field.
    viewStartDay = Utils.findRequiredView(source, R.id.view_start_day, "method 'onViewClicked'");
    viewStartDay.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    viewStartMonth = Utils.findRequiredView(source, R.id.view_start_month, "method 'onViewClicked'");
    viewStartMonth.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    viewAuto = Utils.findRequiredView(source, R.id.tv_auto, "method 'onViewClicked'");
    viewAuto.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    viewTitleSave = Utils.findRequiredView(source, R.id.tv_title_save, "method 'onViewClicked'");
    viewTitleSave.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    BudgetEditActivity target = this.target;
    // A second call throws IllegalStateException instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupAuto = null;
    target.mGroupStartDay = null;
    target.mGroupStartMonth = null;
    target.mTvCycle = null;
    target.mTvStartMonth = null;
    target.mTvStartDay = null;
    target.mTvTitle = null;
    target.mViewBudgetCycle = null;
    target.mSwitchOpen = null;
    target.mEtSlogan = null;
    target.mTvSizeLimit = null;
    target.mEtAmount = null;
    target.mTvEnd = null;
    target.mIvCycleArrow = null;
    target.mTvAutoDesc = null;

    // Removing each listener drops the views' references to the listeners, which call back into
    // the activity through target.
    viewBudgetCycle.setOnClickListener(null);
    viewBudgetCycle = null;
    viewEnd.setOnClickListener(null);
    viewEnd = null;
    viewStartDay.setOnClickListener(null);
    viewStartDay = null;
    viewStartMonth.setOnClickListener(null);
    viewStartMonth = null;
    viewAuto.setOnClickListener(null);
    viewAuto = null;
    viewTitleSave.setOnClickListener(null);
    viewTitleSave = null;
  }
}

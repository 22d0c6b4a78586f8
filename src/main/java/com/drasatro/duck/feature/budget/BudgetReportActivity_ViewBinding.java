/*
 * Wires BudgetReportActivity to its layout by looking up nine views and storing the eye icon and
 * hint label in the activity's fields. Clicks on the six share and save buttons go to
 * onClickShared, and clicks on the eye, the hint label and the close button go to onViewClicked.
 * Each view is kept in a field so unbind can later detach its listener and drop the reference.
 */
package com.drasatro.duck.feature.budget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.duck.R;

public class BudgetReportActivity_ViewBinding implements Unbinder {
  private BudgetReportActivity target;

  private View ivEyeView;

  private View tvHintAmountView;

  private View shareWeChatView;

  private View shareQQView;

  private View shareMomentView;

  private View shareQZoneView;

  private View shareSinaView;

  private View saveLocalView;

  private View closeView;

  public BudgetReportActivity_ViewBinding(BudgetReportActivity target) {
    // Binding against the window's decor view lets the lookups reach any view in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  public BudgetReportActivity_ViewBinding(final BudgetReportActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method when an id is absent, so
    // the layout must contain every bound id.
    view = Utils.findRequiredView(source, R.id.iv_eye, "field 'mIvEye' and method 'onViewClicked'");
    target.mIvEye = Utils.castView(view, R.id.iv_eye, "field 'mIvEye'", ImageView.class);
    ivEyeView = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still pending, so
    // a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hint_amount, "field 'mTvHintAmount' and method 'onViewClicked'");
    target.mTvHintAmount = Utils.castView(view, R.id.tv_hint_amount, "field 'mTvHintAmount'", TextView.class);
    tvHintAmountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The share buttons are found but not cast or stored on the activity, because only their
    // clicks are used.
    view = Utils.findRequiredView(source, R.id.iv_wechat, "method 'onClickShared'");
    shareWeChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShared(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_qq, "method 'onClickShared'");
    shareQQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShared(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_moment, "method 'onClickShared'");
    shareMomentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShared(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_qzone, "method 'onClickShared'");
    shareQZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShared(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sina, "method 'onClickShared'");
    shareSinaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShared(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_download, "method 'onClickShared'");
    saveLocalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShared(v);
      }
    });
    // The close button shares onViewClicked with the eye controls, and that method tells them
    // apart by view id.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    BudgetReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvEye = null;
    target.mTvHintAmount = null;

    // Removing each listener frees its reference to the activity, so a view that outlives the
    // screen can neither keep the activity alive nor call into it.
    ivEyeView.setOnClickListener(null);
    ivEyeView = null;
    tvHintAmountView.setOnClickListener(null);
    tvHintAmountView = null;
    shareWeChatView.setOnClickListener(null);
    shareWeChatView = null;
    shareQQView.setOnClickListener(null);
    shareQQView = null;
    shareMomentView.setOnClickListener(null);
    shareMomentView = null;
    shareQZoneView.setOnClickListener(null);
    shareQZoneView = null;
    shareSinaView.setOnClickListener(null);
    shareSinaView = null;
    saveLocalView.setOnClickListener(null);
    saveLocalView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}

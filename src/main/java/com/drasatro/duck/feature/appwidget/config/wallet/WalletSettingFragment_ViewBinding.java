/*
 * Connects WalletSettingFragment's annotated fields to views found by id under the given root
 * view, and sends clicks on the back, create and more views to onViewClicked. Each lookup is
 * required, so a missing id or a view of the wrong class throws during construction. The binding
 * keeps the target and the three clickable views so unbind can null every field and detach every
 * listener. Unbind works once; a second call finds target null and throws IllegalStateException.
 */
package com.drasatro.duck.feature.appwidget.config.wallet;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.duck.R;
import com.drasatro.duck.widget.FixScrollRecyclerView;

public class WalletSettingFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, so it also serves as the already-unbound flag.
   */
  private WalletSettingFragment target;

  /**
   * The three click views are kept only so unbind can remove their listeners.
   */
  private View viewBack;

  private View viewCreateWidget;

  private View viewMore;

  public WalletSettingFragment_ViewBinding(final WalletSettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType checks both that the view exists and its class; the quoted string
    // names the field in the error message.
    target.mClRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mClRoot'", ConstraintLayout.class);
    target.mRvTextColor = Utils.findRequiredViewAsType(source, R.id.rv_text_color, "field 'mRvTextColor'", FixScrollRecyclerView.class);
    target.mRvBgColor = Utils.findRequiredViewAsType(source, R.id.rv_bg_color, "field 'mRvBgColor'", FixScrollRecyclerView.class);
    target.mIvWalletBg = Utils.findRequiredViewAsType(source, R.id.iv_wallet_bg, "field 'mIvWalletBg'", ImageView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_bar, "field 'mSeekBar'", SeekBar.class);
    target.mTvAlpha = Utils.findRequiredViewAsType(source, R.id.tv_alpha, "field 'mTvAlpha'", TextView.class);
    target.mIvWalletShadow = Utils.findRequiredViewAsType(source, R.id.iv_wallet_shadow, "field 'mIvWalletShadow'", ImageView.class);
    target.mTvKey1 = Utils.findRequiredViewAsType(source, R.id.tv_key_1, "field 'mTvKey1'", TextView.class);
    target.mTvKey2 = Utils.findRequiredViewAsType(source, R.id.tv_key_2, "field 'mTvKey2'", TextView.class);
    target.mTvKey3 = Utils.findRequiredViewAsType(source, R.id.tv_key_3, "field 'mTvKey3'", TextView.class);
    target.mTvKey4 = Utils.findRequiredViewAsType(source, R.id.tv_key_4, "field 'mTvKey4'", TextView.class);
    target.mTvValue1 = Utils.findRequiredViewAsType(source, R.id.tv_value_1, "field 'mTvValue1'", TextView.class);
    target.mTvValue2 = Utils.findRequiredViewAsType(source, R.id.tv_value_2, "field 'mTvValue2'", TextView.class);
    target.mTvValue3 = Utils.findRequiredViewAsType(source, R.id.tv_value_3, "field 'mTvValue3'", TextView.class);
    target.mTvValue4 = Utils.findRequiredViewAsType(source, R.id.tv_value_4, "field 'mTvValue4'", TextView.class);
    target.mIvLine1 = Utils.findRequiredViewAsType(source, R.id.iv_line_1, "field 'mIvLine1'", ImageView.class);
    target.mIvLine2 = Utils.findRequiredViewAsType(source, R.id.iv_line_2, "field 'mIvLine2'", ImageView.class);
    target.mIvAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'mIvAdd'", ImageView.class);
    // These three fields are plain Views, so only their presence is checked.
    target.mLl3 = Utils.findRequiredView(source, R.id.ll_3, "field 'mLl3'");
    target.mLl4 = Utils.findRequiredView(source, R.id.ll_4, "field 'mLl4'");
    target.mLl0 = Utils.findRequiredView(source, R.id.ll_0, "field 'mLl0'");
    target.mGroupSelectBook = Utils.findRequiredViewAsType(source, R.id.group_select_book, "field 'mGroupSelectBook'", Group.class);
    target.mGroupEmpty = Utils.findRequiredViewAsType(source, R.id.group_empty, "field 'mGroupEmpty'", Group.class);
    target.mRvBook = Utils.findRequiredViewAsType(source, R.id.rv_book, "field 'mRvBook'", RecyclerView.class);
    target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
    target.mTvCycle = Utils.findRequiredViewAsType(source, R.id.tv_cycle, "field 'mTvCycle'", TextView.class);
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a fast double tap reaches
    // onViewClicked once. This matters most for create, which writes to the database.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_create_widget, "method 'onViewClicked'");
    viewCreateWidget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onViewClicked'");
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    WalletSettingFragment target = this.target;
    // The guard makes a second unbind fail loudly instead of hitting null references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree; any later use of
    // them throws NullPointerException.
    target.mClRoot = null;
    target.mRvTextColor = null;
    target.mRvBgColor = null;
    target.mIvWalletBg = null;
    target.mSeekBar = null;
    target.mTvAlpha = null;
    target.mIvWalletShadow = null;
    target.mTvKey1 = null;
    target.mTvKey2 = null;
    target.mTvKey3 = null;
    target.mTvKey4 = null;
    target.mTvValue1 = null;
    target.mTvValue2 = null;
    target.mTvValue3 = null;
    target.mTvValue4 = null;
    target.mIvLine1 = null;
    target.mIvLine2 = null;
    target.mIvAdd = null;
    target.mLl3 = null;
    target.mLl4 = null;
    target.mLl0 = null;
    target.mGroupSelectBook = null;
    target.mGroupEmpty = null;
    target.mRvBook = null;
    target.mIvEmpty = null;
    target.mTvEmpty = null;
    target.mTvCycle = null;

    // Each listener is cleared before its view reference is dropped, because the listener holds
    // the target fragment.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCreateWidget.setOnClickListener(null);
    viewCreateWidget = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
  }
}

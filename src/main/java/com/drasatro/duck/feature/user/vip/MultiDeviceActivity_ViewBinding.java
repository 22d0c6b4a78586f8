/*
 * Connects the two clickable views of MultiDeviceActivity to its onViewClicked handler through
 * debounced click listeners. It keeps references to both views so that unbind can detach the
 * listeners afterwards.
 */
package com.drasatro.duck.feature.user.vip;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.duck.R;

public class MultiDeviceActivity_ViewBinding implements Unbinder {
  private MultiDeviceActivity target;

  private View viewVip;

  private View viewClose;

  public MultiDeviceActivity_ViewBinding(MultiDeviceActivity target) {
    // With no root view given, the window's decor view is used, so both ids are searched across
    // the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public MultiDeviceActivity_ViewBinding(MultiDeviceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string goes
    // into that error message.
    view = Utils.findRequiredView(source, R.id.tv_vip, "method 'onViewClicked'");
    viewVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once. target is cleared first, so a second call fails here instead of
    // touching views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewVip.setOnClickListener(null);
    viewVip = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}

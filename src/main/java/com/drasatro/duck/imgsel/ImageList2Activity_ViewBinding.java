/*
 * Connects the activity's view fields and its click handling to the layout. The constructor looks
 * up each view by id inside the given root (the window's decor view in the one-argument form),
 * casts it into the matching field, and gives the shadow, the title bar, the confirm button and
 * the back button click listeners that all call onViewClicked. unbind undoes all of this once,
 * nulling every field and listener; that is why the activity's animators check mRvFolder for null.
 */
package com.drasatro.duck.imgsel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.duck.R;

public class ImageList2Activity_ViewBinding implements Unbinder {
  private ImageList2Activity target;

  /**
   * Kept so unbind can remove their listeners. The back button has no field on the activity, so
   * only this class holds it.
   */
  private View dialogShadowView;
  private View titleView;
  private View confirmView;
  private View backView;

  public ImageList2Activity_ViewBinding(ImageList2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImageList2Activity_ViewBinding(final ImageList2Activity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mRvFolder = Utils.findRequiredViewAsType(source, R.id.rv_folder, "field 'mRvFolder'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.view_dialog_shadow, "field 'mViewDialogShadow' and method 'onViewClicked'");
    target.mViewDialogShadow = view;
    dialogShadowView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a quick
    // double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_title, "field 'mLlTitle' and method 'onViewClicked'");
    // Found first as a plain View, then cast, so the same reference also serves as titleView for
    // removing the listener later.
    target.mLlTitle = Utils.castView(view, R.id.ll_title, "field 'mLlTitle'", LinearLayout.class);
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iss_confirm, "field 'mTvConfirm' and method 'onViewClicked'");
    target.mTvConfirm = Utils.castView(view, R.id.iss_confirm, "field 'mTvConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mIvArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mIvArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ImageList2Activity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRvFolder = null;
    target.mViewDialogShadow = null;
    target.mLlTitle = null;
    target.mTvTitle = null;
    target.mTvConfirm = null;
    target.mIvArrow = null;

    // Removing the listeners stops them from calling onViewClicked on an activity whose fields are
    // now null.
    dialogShadowView.setOnClickListener(null);
    dialogShadowView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

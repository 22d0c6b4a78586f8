/*
 * A RecyclerView whose horizontal fling speed is multiplied by a set factor; vertical speed passes
 * through unchanged.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 按设置的比例缩放水平方向的fling速度
 */
public class FixScrollRecyclerView extends RecyclerView {
  /**
   * Starts at 0.0, so horizontal flings have zero speed until setFlingScale is called.
   */
  private double scale;

  public FixScrollRecyclerView(Context context) {
    super(context);
  }

  public FixScrollRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FixScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setFlingScale(double s) {
    scale = s;
  }

  @Override
  public boolean fling(int velocityX, int velocityY) {
    // Example: velocityX 1000 with scale 0.5 flings at 500; the product is truncated toward zero.
    return super.fling((int) (velocityX * scale), velocityY);
  }
}

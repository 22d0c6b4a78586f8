/*
 * Shrinks and fades each item view as the pager-style layout manager moves it away from the
 * centre. The effect is linear over one interval and then stays at the minimums.
 */
package com.drasatro.duck.widget.layoutmanager_center;

import android.content.Context;
import android.view.View;

/**
 * 中心条目原大、不透明，越远越小越淡：离中心一个间隔时缩放到 minScale、透明度到 minAlpha
 */
public class ScaleLayoutManager extends ViewPagerLayoutManager {

    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 0.3f;

    public ScaleLayoutManager(Context context, int itemSpace, int orientation) {
        super(context, itemSpace, orientation);
    }

    @Override
    protected void setItemViewProperty(View itemView, float targetOffset) {
        int interval = getInterval();
        // Example: interval 100 and targetOffset -50 give fraction 0.5, scale 0.9 and alpha 0.65.
        // A non-positive interval leaves every item at full size and opacity.
        float fraction = interval <= 0 ? 0f : Math.min(1f, Math.abs(targetOffset) / interval);
        float scale = 1f - (1f - MIN_SCALE) * fraction;
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
        itemView.setAlpha(1f - (1f - MIN_ALPHA) * fraction);
    }
}

/*
 * Renders a view into an ARGB_8888 bitmap, measuring and laying it out first when it has no size
 * yet.
 */
package com.drasatro.duck.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 位图工具
 */
public class BitmapUtil {

    /**
     * 把 view 画成位图；未布局的 view 先按 wrap_content 测量
     */
    public static Bitmap createFromView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            // UNSPECIFIED with size 0 lets the view take whatever size it wants; if that is still
            // zero, Bitmap.createBitmap throws, since width and height must be positive.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}

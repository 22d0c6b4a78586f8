/*
 * An ImageSpan that draws its drawable vertically centered on the text's ascent-to-descent range
 * rather than at the default position.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class MyImageSpan extends ImageSpan {
    public MyImageSpan(Context context, final int resourceId) {
        super(context, resourceId);
    }

    public MyImageSpan(Drawable d) {
        super(d);
    }
    @Override
    public void draw(@NonNull final Canvas canvas,
                     final CharSequence text,
                     final int start, final int end,
                     final float x, final int top, final int y,
                     final int bottom,
                     @NonNull final Paint paint) {

        Drawable drawable= getDrawable();
        // Saving before the translate and restoring after keeps the shift from moving anything
        // drawn later on this canvas.
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        //此处重新设置y坐标，如此处理可以实现竖直居中
        //这种写法是根据y为基线写的坐标，所以可以实现相对于基线垂直居中
        int transY=(y+fm.descent+y+fm.ascent)/2 - drawable.getBounds().bottom /2; //计算y方向的位移
        canvas.translate(x, transY);//绘制图片位置
        drawable.draw(canvas);
        canvas.restore();
    }
}

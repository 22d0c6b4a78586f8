/*
 * Replaces a run of text with the same text drawn in a horizontal color gradient from a start
 * color to an end color across the run's width.
 */
package com.drasatro.duck.widget;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LinearGradientFontSpan extends ReplacementSpan {
    private int startColor;
    private int endColor;
    private int mSize ;

    public LinearGradientFontSpan(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public int getSize(@NonNull final Paint paint, final CharSequence text, final int start, final int end, @Nullable final Paint.FontMetricsInt fm) {
        // The width is the text's measured width truncated to an int, so it matches the run's
        // normal advance to within a pixel.
        mSize = (int) paint.measureText(text,start,end);
        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        // Copying the paint's metrics into fm keeps the line height the same as for unstyled text;
        // when fm is null only the width is returned.
        if(fm!=null){
            fm.top = metricsInt.top;
            fm.ascent = metricsInt.ascent;
            fm.descent = metricsInt.descent;
            fm.bottom = metricsInt.bottom;
        }
        return mSize;
    }

    @Override
    public void draw(@NonNull final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, @NonNull final Paint paint) {
        // The gradient spans from x to x plus one text width and repeats beyond it. The shader stays
        // set on the passed paint.
        LinearGradient linearGradient = new LinearGradient(
                x, 0,
                x + paint.measureText(text,start,end), 0,
                startColor, endColor,
                Shader.TileMode.REPEAT
        );
        paint.setShader(linearGradient);
        canvas.drawText(text, start, end, x, y, paint);
    }
}

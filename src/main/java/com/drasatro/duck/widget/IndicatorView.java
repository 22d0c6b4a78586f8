/*
 * Page-dot indicator that stores a page count and a selected index, measures itself to fit exactly
 * one row of dots, and draws them left to right with the selected item in its own color. Setters
 * for size and style request a new layout, while color setters only redraw. initIndicatorCount
 * sets the count and the visibility, bind registers the view as a page listener, and
 * onPageSelected moves the highlight.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * 圆点页码指示器：bind 到 ViewPager 或 DraggableGridViewPager 后随翻页切换选中点。
 * indicatorStyle 1 为等大圆点，2 为选中项画成两倍宽的圆角条。半径、间距以 dp 计。
 */
public class IndicatorView extends View implements Indicator {

    /**
     * Style 2 draws the selected item as a rounded bar twice the diameter wide; any other value
     * draws equal dots.
     */
    public int indicatorStyle = 1;
    public float indicatorRadius = 3f;
    public float indicatorSpacing = 8f;
    public int indicatorColor = 0x4C000000;
    public int indicatorSelectorColor = 0xFF000000;

    private int count;
    private int selectedPage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        requestLayout();
        return this;
    }

    public IndicatorView setIndicatorRadius(float indicatorRadius) {
        this.indicatorRadius = indicatorRadius;
        requestLayout();
        return this;
    }

    public IndicatorView setIndicatorSpacing(float indicatorSpacing) {
        this.indicatorSpacing = indicatorSpacing;
        requestLayout();
        return this;
    }

    public IndicatorView setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
        return this;
    }

    public IndicatorView setIndicatorSelectorColor(int indicatorSelectorColor) {
        this.indicatorSelectorColor = indicatorSelectorColor;
        invalidate();
        return this;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
        invalidate();
    }

    public void bind(ViewPager viewPager) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
    }

    public void bind(DraggableGridViewPager gridViewPager) {
        if (gridViewPager != null) {
            gridViewPager.setOnPageChangeListener(this);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void initIndicatorCount(int count) {
        // Negative counts become 0. The selection is pulled back to the last page so that a
        // smaller count never leaves it past the end, and with count 0 it becomes 0.
        this.count = Math.max(count, 0);
        if (selectedPage >= this.count) {
            selectedPage = Math.max(this.count - 1, 0);
        }
        // 只有一页时不显示
        setVisibility(this.count > 1 ? VISIBLE : INVISIBLE);
        requestLayout();
        invalidate();
    }

    @Override
    public RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float selectedWidth() {
        float diameter = dp(indicatorRadius) * 2;
        return indicatorStyle == 2 ? diameter * 2 : diameter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float diameter = dp(indicatorRadius) * 2;
        // At density 2 with radius 3, spacing 8, count 4 and style 2, the diameter is 12, so the
        // width is 12*3 + 24 + 16*3 = 108 px plus horizontal padding; a count of 0 measures as 0
        // width.
        int width = count == 0 ? 0 : (int) Math.ceil(diameter * (count - 1) + selectedWidth()
                + dp(indicatorSpacing) * (count - 1)) + getPaddingLeft() + getPaddingRight();
        // Height is one diameter plus padding even when the count is 0, and resolveSize then fits
        // both sizes to the parent's specs.
        int height = (int) Math.ceil(diameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dp(indicatorRadius);
        float spacing = dp(indicatorSpacing);
        float x = getPaddingLeft();
        float top = getPaddingTop();
        for (int i = 0; i < count; i++) {
            boolean selected = i == selectedPage;
            // Each item moves x by its own width plus spacing, so the wider selected bar pushes
            // every later dot right, matching the extra width counted in onMeasure.
            float width = selected ? selectedWidth() : radius * 2;
            paint.setColor(selected ? indicatorSelectorColor : indicatorColor);
            rect.set(x, top, x + width, top + radius * 2);
            // The corner radius is half the height, which turns a square rect into a circle and
            // the wider rect into a pill.
            canvas.drawRoundRect(rect, radius, radius, paint);
            x += width + spacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelectedPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

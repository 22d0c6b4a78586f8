/*
 * Frame layout that makes itself square by passing one measure spec as both width and height. The
 * base direction comes from the SquareLayout styleable: 1 uses the width spec, 2 uses the height
 * spec, and any other value compares the two sizes.
 */
package com.drasatro.duck.imgsel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.drasatro.duck.R;

public class SquareLayout extends FrameLayout {

    private int mBaseDirection;

    public SquareLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs,defStyle);
    }

    private void init(Context context, AttributeSet attrs,int defStyle) {
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.SquareLayout,defStyle,0);
        // Index 0 is the first attribute declared in R.styleable.SquareLayout, and 3 applies when
        // it is not set, which selects the compare branch.
        mBaseDirection = a.getInt(0,3);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(mBaseDirection == 1)
            super.onMeasure(widthMeasureSpec,widthMeasureSpec);
        else if(mBaseDirection == 2)
            super.onMeasure(heightMeasureSpec,heightMeasureSpec);
        else{
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // A zero size on either side would give a zero square, so the other spec is used
            // instead.
            if (heightSize == 0) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            } else if (widthSize == 0) {
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
            } else {
                // 哪个值小以哪个值为基准
                if (widthSize > heightSize) {
                    // For example, with width 400 and height 300, 400 > 300, so the height spec is
                    // used for both sides.
                    super.onMeasure(heightMeasureSpec, heightMeasureSpec);
                } else {
                    // Equal sizes also land here and use the width spec.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            }
        }
    }
}

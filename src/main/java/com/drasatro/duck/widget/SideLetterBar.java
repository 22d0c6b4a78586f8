/*
 * Vertical index bar that draws a fixed list of 27 labels in rows of equal height, with the
 * current label in black and bold. A touch maps its y to a row, and each change of row during a
 * press updates the current label, calls the listener and shows the label in the optional overlay;
 * releasing hides the overlay. choose is -1 whenever no finger is down, and only then does
 * setCurLetter change the highlight.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 竖排字母索引条："常" 加 A-Z。按住或滑过时回调所在字母，并在 overlay 上显示它；
 * 列表滚动时用 setCurLetter 标出当前分组。
 */
public class SideLetterBar extends View {

    private static final String[] LETTERS = {"常", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row under the finger, or -1 when nothing is pressed; it gates setCurLetter and keeps a drag
     * within one row from firing repeated callbacks.
     */
    private int choose = -1;
    private String curLetter;
    private TextView overlay;
    private OnLetterChangedListener onLetterChangedListener;

    public SideLetterBar(Context context) {
        this(context, null);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener onLetterChangedListener) {
        this.onLetterChangedListener = onLetterChangedListener;
    }

    /** 只在手指未按住时跟随列表，避免和拖动选中的字母互相覆盖。 */
    public void setCurLetter(String letter) {
        // Also ignores null and the label already shown, so repeated calls from list scrolling do
        // not redraw.
        if (choose >= 0 || letter == null || letter.equals(curLetter)) {
            return;
        }
        curLetter = letter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() * 1f / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(LETTERS[i].equals(curLetter) ? Color.BLACK : Color.GRAY);
            paint.setFakeBoldText(LETTERS[i].equals(curLetter));
            // Centres each label vertically in its row: ascent is negative, so subtracting half of
            // descent plus ascent moves the baseline down to the middle of the row.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getHeight() == 0) {
            return false;
        }
        // 触点纵坐标按比例换算成字母下标，越界时夹到两端。
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // With height 540 each row is 20 px, so y 45 gives index 2, which is "B"; a y outside the
        // view clamps to row 0 or row 26.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != choose) {
                    choose = index;
                    curLetter = LETTERS[index];
                    if (onLetterChangedListener != null) {
                        onLetterChangedListener.onLetterChanged(curLetter);
                    }
                    if (overlay != null) {
                        overlay.setText(curLetter);
                        overlay.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing resets choose but keeps curLetter, so the last touched label stays
                // highlighted until the list reports another.
                choose = -1;
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}

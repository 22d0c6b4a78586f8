/*
 * Draws a single row of short text labels as filled rounded pills, left to right, followed by one
 * remark string, and reports which pill was tapped. resetLabels stores the inputs and precomputes
 * a LabelInfo per non-empty label: the display text, its measured size, and, when a search text is
 * set, plain and highlighted segments. onDraw lays the pills out across the width, writing each
 * drawn pill's left and right edges back into its LabelInfo, and ends with "…" where space runs
 * out. onTouchEvent records the touch point, and onClick hit-tests that point against those stored
 * edges, so a click is only resolved after at least one draw. onMeasure fixes the height from the
 * label font and vertical padding.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.drasatro.duck.data.model.Skinable;
import com.drasatro.duck.feature.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义View,通过Canvas绘制标签
 */
public class LabelCanvasView extends View implements View.OnClickListener, Skinable {

    /**
     * Last touch coordinates, taken on ACTION_DOWN and ACTION_UP; onClick reads them to find the
     * tapped pill.
     */
    private float mX, mY;
    public final Paint mLabelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mRemarkTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mSearchTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mLabelBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Raw labels as passed to resetLabels, empty strings included; only its size is reported to
     * the listener.
     */
    private final List<String> mLabelList = new ArrayList<>();
    /**
     * One entry per non-empty label, in order, so indices here can be lower than in mLabelList
     * when empty labels are present.
     */
    private final List<LabelInfo> mLabelInfoList = new ArrayList<>();

    /**
     * Cached remark layout; null until the first draw that reaches the remark, and reset to null
     * by resetLabels.
     */
    private LabelInfo mRemarkInfo = null;
    private String mRemark = "";

    private String mSearchText = "";

    /**
     * Armed on ACTION_DOWN and cleared once the finger drifts vertically; it stays cleared until
     * the next ACTION_DOWN.
     */
    private boolean isClick = true;
    private OnLabelItemClickListener mListener;

    public interface OnLabelItemClickListener {
        void onLabelItemClick(int clickItemPosition, int visibleLabelCount, int allLabelCount);
    }

    /**
     * 左右的padding距离
     */
    private final float mTextPaddingLR;
    /**
     * 上下的padding距离
     */
    private float mTextPaddingTB;
    /**
     * 标签之间的距离
     */
    private float mSpace;
    /**
     * 药丸圆角
     */
    private float mRadius;


    public LabelCanvasView(Context context) {
        this(context, null);
    }

    public LabelCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabelTextPaint.setColor(SkinManager.textLevel6());
        mLabelBGPaint.setColor(SkinManager.bgLabel());
        mSearchTextPaint.setColor(SkinManager.colorThemeLight());
        mRemarkTextPaint.setColor(0xFF9F9F9F);

        mRemarkTextPaint.setTextSize(dipToPx(context, 10));
        mLabelTextPaint.setTextSize(dipToPx(context, 9));
        mSearchTextPaint.setTextSize(dipToPx(context, 10));

        mLabelBGPaint.setStyle(Paint.Style.FILL);

        mTextPaddingLR = dipToPx(context, 4);
        mTextPaddingTB = dipToPx(context, 2);
        mSpace = dipToPx(context, 4);
        mRadius = dipToPx(context, 2);

        tryCalculationLabelWidth();
    }

    /**
     * Coordinates are stored before super.onTouchEvent runs, so the click that View dispatches
     * from ACTION_UP sees the release point. Multi-touch gestures are declined entirely.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                mY = event.getY();
                isClick = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isClick) {
                    // A vertical drift of more than 50 px disarms the click, so a scroll through
                    // the row is not reported as a tap.
                    isClick = Math.abs(event.getY() - mY) <= 50;
                }
                break;
            case MotionEvent.ACTION_UP:
                mX = event.getX();
                mY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Reports the pill index, the count of non-empty labels, and the total label count including
     * empty strings.
     */
    @Override
    public void onClick(View v) {
        if (!isClick) {
            return;
        }
        int position = getTouchPosition();
        if (position >= 0 && position < mLabelInfoList.size() && mListener != null) {
            mListener.onLabelItemClick(position, mLabelInfoList.size(), mLabelList.size());
        }
    }

    public void setOnLabelItemClickListener(OnLabelItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Reapplies the three skin-dependent colours; the remark paint keeps its fixed grey.
     */
    @Override
    public void loadSkin(int skinId) {
        mLabelTextPaint.setColor(SkinManager.textLevel6());
        mLabelBGPaint.setColor(SkinManager.bgLabel());
        mSearchTextPaint.setColor(SkinManager.colorThemeLight());
    }


    /**
     * Maps the stored touch point to a pill index by horizontal position only, because every pill
     * spans the full view height.
     */
    private int getTouchPosition() {
        if (mLabelInfoList.size() == 0) {
            return -1;
        }
        int top = getPaddingTop();
        int bottom = getPaddingTop();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        // A touch on or beyond any of these edges maps to no pill.
        if (top >= mY || mX <= left || mX >= getWidth() - right
                || mY >= getHeight() - bottom) {
            return -1;
        }
        for (int i = 0; i < mLabelInfoList.size(); i++) {
            LabelInfo info = mLabelInfoList.get(i);
            // A right edge of 0 means this pill has never been laid out, so the scan stops here
            // with no match.
            if (info.right == 0) {
                return -1;
            }
            if (mX >= info.left && mX < info.right) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each pill is drawn at the running x. When onDrawLabel returns x unchanged, the row ended
     * with an ellipsis or had no room, so the remark is skipped as well.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mLabelInfoList.size() == 0 && TextUtils.isEmpty(mRemark)) {
            return;
        }
        int x = getPaddingLeft();
        int right = getPaddingRight();

        for (int i = 0; i < mLabelInfoList.size(); i++) {
            LabelInfo info = mLabelInfoList.get(i);
            int curX = onDrawLabel(canvas, x, i, info);
            if (curX == x) {
                return;
            }
            // Because x is an int, the compound assignment truncates: with x = 0, a pill 30 wide
            // and mSpace 8.6, x becomes 38.
            x += curX + mSpace;
        }

        if (TextUtils.isEmpty(mRemark)) {
            return;
        }

        float ellWidth = getTextWidth("…", mRemarkTextPaint);
        float remarkWidth = getTextWidth(mRemark, mRemarkTextPaint);
        int allWidth = getWidth();
        int canUseWidth = allWidth - right - x;
        // The remark is drawn only when the remaining width exceeds two ellipsis widths.
        if (canUseWidth <= 2 * ellWidth) {
            return;
        }

        if (canUseWidth > remarkWidth) {
            // Because tryCalculationRemark returns early once mRemarkInfo exists, the first
            // computed text is reused on later draws until resetLabels clears it.
            tryCalculationRemark(mRemark.length());
            if (mRemarkInfo.richText != null && mRemarkInfo.richText.size() != 0) {
                float start = x;
                for (TextInfo info : mRemarkInfo.richText) {
                    canvas.drawText(info.text, start,
                            getHeight() / 2 - getBaseLine(mRemarkTextPaint),
                            info.rich ? mSearchTextPaint : mRemarkTextPaint);
                    // Each segment starts where the previous one ended, measured with the remark
                    // paint, so highlighted runs stay inline with the plain text.
                    start += getTextWidth(info.text, mRemarkTextPaint);
                }
            } else {
                canvas.drawText(mRemarkInfo.text, x, getHeight() / 2
                        - getBaseLine(mRemarkTextPaint), mRemarkTextPaint);
            }
            return;
        }


        // Counts how many leading characters fit with the ellipsis, one character at a time. For
        // example, with canUseWidth 50, ellipsis 6 and characters 10 wide, four characters fit (40
        // + 6 < 50) and the fifth stops the loop (50 + 6 ≥ 50), giving maxLength 4.
        int maxLength = 0;
        float totalWidth = 0;
        for (int i = 0; i < mRemark.length(); i++) {
            String text = mRemark.substring(i, i + 1);
            float textWidth = getTextWidth(text, mRemarkTextPaint);
            totalWidth += textWidth;
            if (totalWidth + ellWidth >= canUseWidth) {
                break;
            }
            maxLength = i + 1;
        }

        tryCalculationRemark(maxLength);
        if (mRemarkInfo.richText != null && mRemarkInfo.richText.size() != 0) {
            float start = x;
            for (TextInfo info : mRemarkInfo.richText) {
                canvas.drawText(info.text, start,
                        getHeight() / 2 - getBaseLine(mRemarkTextPaint),
                        info.rich ? mSearchTextPaint : mRemarkTextPaint);
                start += getTextWidth(info.text, mRemarkTextPaint);
            }
        } else {
            canvas.drawText(mRemarkInfo.text, x, getHeight() / 2
                    - getBaseLine(mRemarkTextPaint), mRemarkTextPaint);
        }
    }

    /**
     * Draws one pill and returns its width, or returns x unchanged to tell onDraw to stop. For a
     * pill that is not the last, the pill is checked together with its successor. For example,
     * with a width of 200, no right padding, x 150, this pill 40, the next pill 30 and a space of
     * 4: 224 > 200. The pill alone (190) fits, but pill plus an ellipsis of 20 (210) does not, so
     * an ellipsis pill is drawn instead.
     */
    private int onDrawLabel(Canvas canvas, int x, int position, LabelInfo info) {
        LabelInfo nextInfo = position < mLabelInfoList.size() - 1 ? mLabelInfoList.get(position + 1) : null;
        if (nextInfo != null && info.width + x + nextInfo.width
                + mSpace > getWidth() - getPaddingRight()) {
            // 与后一个标签一行显示不下
            if (info.width + x >= getWidth() - getPaddingRight()) {
                // 自身显示不下，显示省略号
                float ellWidth = getTextWidth("…", mLabelTextPaint) + 2
                        * mTextPaddingLR;
                // The ellipsis pill is drawn, and its edges recorded, only if it still fits;
                // otherwise nothing is drawn here.
                if (x + ellWidth <= getWidth() - getPaddingRight()) {
                    canvas.drawRoundRect(x, 0, x + ellWidth, getHeight(), mRadius, mRadius,
                            mLabelBGPaint);
                    canvas.drawText("…", x + mTextPaddingLR, getHeight() / 2
                            - getBaseLine(mLabelTextPaint), mLabelTextPaint);
                    info.left = x;
                    info.right = (int) ellWidth + x;
                }
                return x;
            }
            float ellWidth = getTextWidth("…", mLabelTextPaint) + 2
                    * mTextPaddingLR;
            if (info.width + x + ellWidth >= getWidth() - getPaddingRight()) {
                // 自身加省略号显示不下，只显示省略号
                canvas.drawRoundRect(x, 0, x + ellWidth, getHeight(), mRadius, mRadius,
                        mLabelBGPaint);
                canvas.drawText("…", x + mTextPaddingLR, getHeight() / 2
                        - getBaseLine(mLabelTextPaint), mLabelTextPaint);
                info.left = x;
                info.right = (int) ellWidth + x;
                return x;
            }
        } else {
            // The last pill has no successor to reserve room for, so it is cut only when it
            // overflows by itself.
            if (info.width + x > getWidth() - getPaddingRight()) {
                // 显示不下，显示省略号
                float ellWidth = getTextWidth("…", mLabelTextPaint) + 2
                        * mTextPaddingLR;
                if (x + ellWidth <= getWidth() - getPaddingRight()) {
                    canvas.drawRoundRect(x, 0, x + ellWidth, getHeight(), mRadius, mRadius,
                            mLabelBGPaint);
                    canvas.drawText("…", x + mTextPaddingLR, getHeight() / 2
                            - getBaseLine(mLabelTextPaint), mLabelTextPaint);
                    info.left = x;
                    info.right = (int) ellWidth + x;
                }
                return x;
            }
        }

        // The normal path: the full pill, with its edges stored for getTouchPosition.
        canvas.drawRoundRect(x, 0, x + info.width, getHeight(), mRadius, mRadius, mLabelBGPaint);
        info.left = x;
        info.right = x + (int) info.width;

        if (info.richText != null && info.richText.size() != 0) {
            float start = x + mTextPaddingLR;
            for (TextInfo info2 : info.richText) {
                // The text y position is half the view height minus getBaseLine, so glyphs sit
                // roughly centred vertically.
                canvas.drawText(info2.text, start,
                        getHeight() / 2 - getBaseLine(mLabelTextPaint),
                        info2.rich ? mSearchTextPaint : mLabelTextPaint);
                start += getTextWidth(info2.text, mLabelTextPaint);
            }
        } else {
            canvas.drawText(info.text, x + mTextPaddingLR, getHeight() / 2
                    - getBaseLine(mLabelTextPaint), mLabelTextPaint);
        }

        return (int) info.width;
    }

    public void setSpace(float space) {
        mSpace = space;
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    /**
     * The height computed in onMeasure depends on this padding, so a new layout pass is requested
     * as well as a redraw.
     */
    public void setTextPaddingTB(float pad) {
        mTextPaddingTB = pad;
        requestLayout();
        invalidate();
    }

    /**
     * A null list leaves the current state untouched. Clearing mRemarkInfo forces the remark to be
     * re-truncated and re-highlighted on the next draw.
     */
    public void resetLabels(List<String> labels, String remark, String searchText) {
        if (labels == null) {
            return;
        }
        requestLayout();
        mLabelList.clear();
        mLabelList.addAll(labels);
        mSearchText = searchText;
        mRemark = remark;
        mRemarkInfo = null;
        tryCalculationLabelWidth();
        invalidate();
    }

    /**
     * Builds the remark text, truncated to maxLength characters plus "…" when shorter than the
     * remark (for example "abcdef" with 3 gives "abc…"), then splits it into segments. Matching
     * runs on the truncated text, so a match cut by the ellipsis is not highlighted.
     */
    private void tryCalculationRemark(int maxLength) {
        if (mRemarkInfo != null) {
            return;
        }
        Pattern pattern = null;
        if (!TextUtils.isEmpty(mSearchText)) {
            // Pattern.quote makes the search text match literally, so regex characters in it have
            // no special meaning.
            pattern = Pattern.compile(Pattern.quote(mSearchText));
        }

        mRemarkInfo = new LabelInfo();
        mRemarkInfo.text = mRemark.substring(0, maxLength)
                + (maxLength == mRemark.length() ? "" : "…");
        mRemarkInfo.height = getTextHeight(mRemarkTextPaint) + 2 * mTextPaddingTB;
        mRemarkInfo.width = getTextWidth(mRemarkInfo.text, mRemarkTextPaint);

        if (pattern != null) {
            Matcher matcher = pattern.matcher(mRemarkInfo.text);
            mRemarkInfo.richText = new ArrayList<TextInfo>();
            List<Pair<Integer, Integer>> positionList = new ArrayList<Pair<Integer, Integer>>();
            // find() collects non-overlapping matches from left to right. For "abcab" with search
            // "ab" it yields (0,2) and (3,5).
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                positionList.add(new Pair<Integer, Integer>(start, end));
            }
            int current = 0;
            // Continuing that example: (0,2) starts at current, so only a highlighted "ab" is
            // added. Then (3,5) leaves a gap, giving plain "c" and a highlighted "ab", and current
            // becomes 5, which equals the length, so no tail is added.
            for (Pair<Integer, Integer> pair : positionList) {
                TextInfo info = new TextInfo();
                if (pair.first > current) {
                    info.start = current;
                    info.rich = false;
                    info.end = pair.first;
                    info.text = mRemarkInfo.text
                            .substring(current, pair.first);
                    mRemarkInfo.richText.add(info);

                    TextInfo info2 = new TextInfo();
                    info2.rich = true;
                    info2.text = mRemarkInfo.text.substring(pair.first, pair.second);
                    mRemarkInfo.richText.add(info2);
                    current = pair.second;
                } else {
                    info.start = current;
                    info.rich = true;
                    info.end = pair.first;
                    info.text = mRemarkInfo.text.substring(pair.first, pair.second);
                    current = pair.second;
                    mRemarkInfo.richText.add(info);
                }
            }
            if (current < mRemarkInfo.text.length()) {
                TextInfo info = new TextInfo();
                info.rich = false;
                info.text = mRemarkInfo.text.substring(current);
                mRemarkInfo.richText.add(info);
            }
        }
    }

    /**
     * Rebuilds mLabelInfoList from mLabelList using the current search text; the constructor call
     * runs with an empty list and only clears it.
     */
    private void tryCalculationLabelWidth() {
        mLabelInfoList.clear();
        Pattern pattern = null;
        if (!TextUtils.isEmpty(mSearchText)) {
            pattern = Pattern.compile(Pattern.quote(mSearchText));
        }
        for (String label : mLabelList) {
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            LabelInfo info = new LabelInfo();
            // Labels longer than five characters are cut to five plus "…", so "abcdefg" becomes
            // "abcde…".
            if (label.length() > 5) {
                label = label.substring(0, 5) + "…";
            }
            info.text = label;
            info.height = getTextHeight(mLabelTextPaint) + 2 * mTextPaddingTB;
            // Pill width is the text width plus the left and right padding; it is fixed here and
            // not recomputed during drawing.
            info.width = getTextWidth(info.text, mLabelTextPaint) + 2
                    * mTextPaddingLR;
            // Without a search text, richText stays null and onDrawLabel draws the label as a
            // single string.
            if (pattern != null) {
                Matcher matcher = pattern.matcher(info.text);
                info.richText = new ArrayList<TextInfo>();
                List<Pair<Integer, Integer>> positionList = new ArrayList<Pair<Integer, Integer>>();
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    positionList.add(new Pair<Integer, Integer>(start, end));
                }
                // 转换格式
                int current = 0;
                for (Pair<Integer, Integer> pair : positionList) {
                    TextInfo info2 = new TextInfo();
                    if (pair.first > current) {
                        // 匹配之前还有普通文字
                        info2.start = current;
                        info2.rich = false;
                        info2.end = pair.first;
                        info2.text = info.text.substring(current, pair.first);
                        info.richText.add(info2);
                        TextInfo info3 = new TextInfo();
                        info3.rich = true;
                        info3.text = info.text.substring(pair.first,
                                pair.second);
                        info.richText.add(info3);
                        current = pair.second;
                    } else {
                        // 匹配紧接在之前的内容后面
                        info2.start = current;
                        info2.rich = true;
                        info2.end = pair.first;
                        info2.text = info.text.substring(pair.first,
                                pair.second);
                        current = pair.second;
                        info.richText.add(info2);
                    }
                }
                if (current < info.text.length()) {
                    // 还有后续的内容
                    TextInfo info2 = new TextInfo();
                    info2.rich = false;
                    info2.text = info.text.substring(current);
                    info.richText.add(info2);
                }
            }
            mLabelInfoList.add(info);
        }
    }

    /**
     * An empty or null string measures as 0 without calling the paint.
     */
    private float getTextWidth(String text, Paint paint) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return paint.measureText(text);
    }

    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * The offset subtracted from half the view height to place the baseline, derived from the
     * font's descent and its top-to-bottom extent.
     */
    private float getBaseLine(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - (fm.bottom - fm.top) / 2;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 9 dip at density 1.5 is 13.5, plus
     * 0.5 gives 14.
     */
    public static int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dip) * scale + 0.5f);
    }

    /**
     * Layout data for one pill or for the remark. left and right are view pixel edges written
     * during drawing and stay 0 until the item is drawn.
     */
    private static class LabelInfo {

        int left;
        int right;
        float width;
        float height;
        String text;

        List<TextInfo> richText;

        boolean ellSize;
        int textLength;
    }

    /**
     * One run of text; rich runs are drawn with the search paint, the others with the label or
     * remark paint.
     */
    private static class TextInfo {

        boolean rich;
        String text;
        int start;
        int end;
    }

    /**
     * Height is always exact, regardless of the parent's request: label text height plus twice the
     * vertical padding plus the view's top and bottom padding. A text height of 12 with 2 px of
     * padding and no view padding gives 16. The width spec passes through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float totalHeight = getTextHeight(mLabelTextPaint) + 2 * mTextPaddingTB;
        int h = (int) (totalHeight + getPaddingTop() + getPaddingBottom());
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

/*
 * Holds a list of items for a canvas-drawn grid and gives subclasses helpers to draw each item.
 * Subclasses draw one item in given bounds through onDrawItem, using drawText for wrapped text and
 * glideToCanvas for images. glideToCanvas draws from a bitmap cache. On a miss it starts a Glide
 * load, and the result listener stores the bitmap and posts notifyDataSetChanged to the main
 * thread. The next draw pass then finds the cached bitmap. Every change to the item list except
 * resetItems forwards notifyDataSetChanged to the bound GridCanvasView.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对多张图片的绘制，采用GlideRequestManager,不寻求异步加载某一张（采用listener监听加载完成，再通知重绘到view上面）
 */
public abstract class GridCanvasAdapter<T> {

    //通过canvasView 绑定，再对其进行刷新操作
    public GridCanvasView mCanvasView;
    /**
     * A single main-thread handler shared by all instances, so image-load callbacks can trigger a
     * refresh on the UI thread.
     */
    private final static Handler mHandler;

    static {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public final Context mContext;
    /**
     * Glide request manager tied to the constructor's context.
     */
    public RequestManager mLoader;
    /**
     * Changed in place by every item method; getItems hands out this same list.
     */
    public final List<T> mItems = new ArrayList<>();


    public GridCanvasAdapter(Context context) {
        this.mContext = context;
        this.mLoader = Glide.with(context);
    }

    /**
     * Keys are image paths or resource ids turned into strings. Entries are never removed here,
     * and a recycled bitmap is treated as missing.
     */
    private Map<String, Bitmap> mCacheMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    //获取当前的item总数

    public final int getCount() {
        return mItems.size();
    }

    /**
     * Replaces the items without notifying, so the caller must call notifyDataSetChanged itself;
     * null leaves the list unchanged.
     */
    public void resetItems(List<T> data) {
        if (data == null) return;
        this.mItems.clear();
        this.mItems.addAll(data);
    }

    public void addAll(List<T> data) {
        // A null or empty list adds nothing and triggers no refresh.
        if (data != null && data.size() > 0) {//view需要立即调用刷新动作
            this.mItems.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        // Does nothing until bindCanvasView has been called.
        if (mCanvasView == null) {
            return;
        }
        mCanvasView.notifyDataSetChanged();
    }

    /**
     * Moves one item by adjacent swaps, shifting the items in between by one place. Example:
     * [a,b,c,d] from 1 to 3 becomes [a,c,b,d], then [a,c,d,b]. Equal positions swap nothing but
     * still refresh; an out-of-range index throws from Collections.swap.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }
        notifyDataSetChanged();
    }

    public final void addItem(T data) {
        if (data != null) {
            this.mItems.add(data);
            notifyDataSetChanged();
        }
    }

    public final T getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= this.mItems.size()) {
            return null;
        }
        return this.mItems.get(position);
    }

    public final void deleteItem(int position) {
        if (position < 0 || position >= this.mItems.size()) {
            return;
        }
        this.mItems.remove(position);
        notifyDataSetChanged();
    }

    public final void clear() {
        // An already empty list triggers no refresh.
        if (mItems.size() <= 0) {
            return;
        }
        this.mItems.clear();
        notifyDataSetChanged();
    }

    public final List<T> getItems() {
        return this.mItems;
    }

    //用来绘制单个元素的canvas,子view实现，将绘制的内容交给子view处理

    public abstract void onDrawItem(Canvas canvas, boolean highlight, int position, int left, int top, int right, int bottom);

    /**
     * 绘制可换行的文本，超出限制行数时末行以"..."结尾
     *
     * @param canvas 当前canvas
     * @param text   文本
     * @param paint  画笔
     * @param left   文本开始绘制的左边界
     * @param top    文本开始绘制的顶边界
     * @param width  允许文本最大绘制宽度
     * @param lines  限制的行数,超过的也不会再换行
     * @param space  行间距
     * @return 最后一行文本的底部位置；文本为空时返回top
     */
    public int drawText(Canvas canvas, String text, Paint paint, int left, int top, int width, int lines, int space) {
        if (TextUtils.isEmpty(text)) {
            return top;
        }

        int multiple = 1;//行数
        int start = 0;
        //绘制的略缩文本信息
        String contentTemp;
        int length = text.length();
        // Lines are counted by total measured width, but each row is first cut by a character
        // count. That count is how many copies of one CJK reference character fit across the
        // width.
        float textWidth = getTextWidth(text, paint);//整行内容的宽度和
        String standardChar = "测";// 作为文本 一个标准的宽度（汉字）
        float standardCharWidth = getTextWidth(standardChar, paint);//单个标准字符的宽度
        // Example: width 100 with a reference character 20 wide gives 5 characters per row before
        // extra filling.
        int maxCanvas = (int) (width / standardCharWidth);//通用宽度下，一行绘制的最大数量

        float fontHeight = getTextHeight(paint); //文字高度
        //判断是否超过规定的行数 指定最大行数
        boolean isOver = false;
        multiple = (int) (textWidth / width + (textWidth % width > 0 ? 1 : 0));//总的行数
        if (multiple > lines) {
            isOver = true;
            multiple = lines;
        }
        for (int i = 0; i < multiple; i++) { //i为当前行数-1

            // The cut is bounded by the text length, so a short last row takes only what is left.
            int end = Math.min(start + maxCanvas, length);
            contentTemp = text.substring(start, end); // 子字符串，从start开始截取到end(不包括)
            // 一行剩余的宽度大于一个字符宽度时，继续填充字符
            int leftoverWidth = width - (int) getTextWidth(contentTemp, paint);
            // Only rows before the last are topped up. Example: 5 narrow characters measuring 40
            // of 100 leave 60, and 60 / 20 adds 3 more characters.
            if (i != multiple - 1 && leftoverWidth > standardCharWidth) {
                int extraChars = (int) (leftoverWidth / standardCharWidth);
                end = Math.min(end + extraChars, length);
                contentTemp = text.substring(start, end);
            }
            start = end;
            // The y value is passed to Canvas.drawText as the baseline, so top acts as the first
            // row's baseline. Each later row is fontHeight + space lower.
            float y = top + i * fontHeight + i * space;
            canvas.drawText(contentTemp + ((i == multiple - 1) && isOver ? "..." : ""), left, y, paint);
            if (i == multiple - 1) {
                // 最后一行
                return (int) (y + fontHeight);
            }
        }
        // Reached only when no row is drawn, for example when lines is 0 or less.
        return top;
    }

    /**
     * 获取字符串的绘制宽度
     *
     * @param str
     * @param paint
     * @return
     */
    public float getTextWidth(String str, Paint paint) {
       return paint.measureText(str);
    }

    /**
     * 获取文字内容所占空间的高度
     *
     * @param paint
     * @return
     */
    public float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this is the full span from ascent to descent.
        return fm.descent - fm.ascent;
    }

    /**
     * 获取文字内容baseLine位置
     *
     * @param paint
     * @return
     */
    public float getTextBaseLine(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: descent 5, top -25, bottom 7 gives 5 - 16 = -11.
        return fm.descent - (fm.bottom - fm.top) / 2;
    }


    /**
     * On a cache miss nothing is drawn in this pass. The image is loaded center-cropped at w by h,
     * and it appears on the redraw that the listener triggers.
     */
    public void glideToCanvas(final Canvas canvas, final Paint paint, final int rawId, final int x, final int y, final int w, final int h) {
        Bitmap cache = mCacheMap.get(String.valueOf(rawId));
        if (cache == null || cache.isRecycled()) {
            final int resId = rawId;
            mLoader.asBitmap()
                    .load(rawId)
                    .apply(new RequestOptions().centerCrop())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide go on with its normal failure handling;
                            // nothing is cached, so a later draw tries again.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            Log.e("thread", Thread.currentThread().getName() + resource + "  --   " + x + "  --  " + y);
                            // The cache is checked again under its lock, so when several loads of
                            // the same id finish, only the first is stored and refreshes the view.
                            synchronized (mCacheMap) {
                                Bitmap cacheTemp = mCacheMap.get(String.valueOf(resId));
                                if (cacheTemp == null || cacheTemp.isRecycled()) {
                                    mCacheMap.put(String.valueOf(resId), resource);
                                    updateOnMainThread();
                                }
                            }
                            return false;
                        }
                    })
                    .into(w, h);
        } else {
            canvas.drawBitmap(cache, x, y, paint);
        }
    }

    /**
     * Same flow as the resource-id version, with the path string as the cache key.
     */
    public void glideToCanvas(final Canvas canvas, final Paint paint, final String path, final int x, final int y, final int w, final int h) {
        Bitmap cache = mCacheMap.get(path);
        if (cache == null || cache.isRecycled()) {
            mLoader.asBitmap()
                    .load(path)
                    .apply(new RequestOptions().centerCrop())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            Log.e("thread", Thread.currentThread().getName() + resource + "  --   " + x + "  --  " + y);
                            synchronized (mCacheMap) {
                                Bitmap cacheTemp = mCacheMap.get(path);
                                if (cacheTemp == null || cacheTemp.isRecycled()) {
                                    mCacheMap.put(path, resource);
                                    updateOnMainThread();
                                }
                            }
                            return false;
                        }
                    })
                    .into(w, h);
        } else {
            canvas.drawBitmap(cache, x, y, paint);
        }
    }

    public void updateOnMainThread() {
        // Posting puts the refresh on the main thread, whatever thread the Glide listener ran on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Package-private binding; notifications are dropped until it is called.
     */
    void bindCanvasView(GridCanvasView canvasView) {
        this.mCanvasView = canvasView;
    }


}

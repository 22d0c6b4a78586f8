/*
 * Pages through a fixed array of image paths in a ViewPager, with one zoomable
 * SubsamplingScaleImageView per page. instantiateItem builds each view and routes its touches
 * through a GestureDetector that reports confirmed single taps to the listener. It also starts an
 * asynchronous load whose callback caches the bitmap by position in bitmapList and hands it to the
 * view. getBitmapFromPos reads that cache, so it returns null for any position whose load has not
 * finished.
 */
package com.drasatro.duck.feature.common;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.drasatro.duck.helper.GlideHelper;

public class PreviewImageVPAdapter extends PagerAdapter {
    private static final String TAG = "PreviewImageVPAdapter";
    private String[] mPaths;

    /**
     * Keyed by page position and filled only by load callbacks; it is never cleared here, so
     * entries outlive their pages.
     */
    public SparseArray<Bitmap> bitmapList  = new SparseArray<>();
    private OnItemClickListener mOnItemClickListener;

    public PreviewImageVPAdapter(String[] paths) {
        mPaths = paths;
    }


    @Override
    public int getCount() {
        return mPaths.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(container.getContext()) ;
        GestureDetector gestureDetector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps that come before the bitmap is set on the view are swallowed, so the
                // listener fires only for a page that shows its image.
                if (imageView.isReady()) {
                    if (PreviewImageVPAdapter.this.mOnItemClickListener != null) {
                        PreviewImageVPAdapter.this.mOnItemClickListener.onItemClick();
                    }
                }
                return true;
            }

        });

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        GlideHelper.loadBillImage(container.getContext(), mPaths[position],
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The final position captured from instantiateItem keys the cache, so a
                        // late callback still files the bitmap under its own page.
                        bitmapList.put(position,resource);
                        imageView.setImage(ImageSource.bitmap(resource));
                    }
                });
        container.addView(imageView);
        return imageView;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; the cached bitmap for this position stays, so getBitmapFromPos
        // can still return it.
        container.removeView((View) object);
    }

    public Bitmap getBitmapFromPos(int pos){
        return bitmapList.get(pos);
    }



    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}

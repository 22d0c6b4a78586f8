/*
 * Shows images full screen in a swipeable pager with dot indicators. It opens either from a bill
 * id, reading the bill's stored enclosure list, or from an array of paths. onCreateBefore reads
 * the extras, initView sets up the indicator, and loadData calls query, which builds the adapter
 * and moves to the requested page, clamped to the last image. Tapping an image slides the top bar
 * and fades the bottom shadow in or out. The save button asks for image permission before writing
 * the current page's bitmap to storage.
 */
package com.drasatro.duck.feature.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.Enclosure;
import com.drasatro.duck.helper.BillDBHelper;
import com.drasatro.duck.manager.PermissionManager;
import com.drasatro.duck.share.ShareHelper;
import com.drasatro.duck.util.IO;
import com.drasatro.duck.util.KeyboardUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.ToastUtils;
import com.drasatro.duck.widget.IndicatorView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PreviewImageActivity extends BaseActivity2 {

    private static final String TAG = PreviewImageActivity.class.getSimpleName();

    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.indicator)
    RelativeLayout mIndicator;
    @BindView(R.id.view_bottom_shadow)
    View mViewBottomShadow;
    @BindView(R.id.ll_toolbar)
    View mViewTopShadow;
    @BindView(R.id.iv_save)
    ImageView mIvSave;

    private IndicatorView indicatorView;
    private int mPosition;
    /**
     * Used only when no bill id was passed.
     */
    private String[] paths;
    private PreviewImageVPAdapter mAdapter;
    //true 隐藏
    private boolean isDismiss;
    /**
     * Set at animation start and cleared at its end. While it is true, further toggle taps are
     * ignored.
     */
    private boolean isAnimating;
    private String billId;

    private boolean isCycleBill;

    /**
     * Opens in bill mode, where images come from the bill record and the save button stays
     * visible.
     */
    public static void start(Context context, String billId, int curPosition) {
        Intent intent = new Intent(context, PreviewImageActivity.class);
        intent.putExtra("bill_id", billId);
        intent.putExtra("position", curPosition);
        context.startActivity(intent);
    }

    /**
     * Opens with the cycle-bill flag set to false.
     */
    public static void start(Context context, String[] paths, int position) {
        start(context, paths, position, false);
    }

    public static void start(Context context, String[] paths, int position, boolean isCycleBill) {
        Intent intent = new Intent(context, PreviewImageActivity.class);
        intent.putExtra("paths", paths);
        intent.putExtra("position", position);
        intent.putExtra("is_cycle_bill", isCycleBill);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBefore() {
        billId = getIntent().getStringExtra("bill_id");
        // A bill id takes precedence: the paths extra is read only when the id is null or empty.
        if (TextUtils.isEmpty(billId)) {
            paths = getIntent().getStringArrayExtra("paths");
        }
        // Defaults to 0. query clamps it to the last available image.
        mPosition = getIntent().getIntExtra("position", 0);

        isCycleBill = getIntent().getBooleanExtra("is_cycle_bill", false);
    }

    @Override
    protected void initView() {
        // The indicator is bound to the pager here, but its dot count is set later in query once
        // the image count is known.
        indicatorView = new IndicatorView(this)//
                .setIndicatorStyle(2)//
                .setIndicatorRadius(3)//
                .setIndicatorRadius(3)//
                .setIndicatorSpacing(10)//
                .setIndicatorSelectorColor(getResources().getColor(R.color.white))//
                .setIndicatorColor(Color.parseColor("#4CFFFFFF"));
        indicatorView.bind(mViewPager);
        mIndicator.addView(indicatorView, indicatorView.getParams());

    }

    @Override
    protected void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mPosition in step with the page the user swiped to.
                mPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mAdapter.setOnItemClickListener(new PreviewImageVPAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                if (isDismiss) {
                    showToolbar();
                } else {
                    dismissToolbar();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        query();
    }

    private void query() {


        if (TextUtils.isEmpty(billId)) {
            // In path mode the save button is hidden, so only bill images can be saved.
            mIvSave.setVisibility(View.GONE);
            if (paths.length == 1) {
                mViewBottomShadow.setVisibility(View.GONE);
            }
            indicatorView.initIndicatorCount(paths.length);
            mAdapter = new PreviewImageVPAdapter(paths);
            mViewPager.setAdapter(mAdapter);
            // Clamps an out-of-range start page. For example, 2 paths with position 5 start on
            // page 1.
            if (paths.length <= mPosition) {
                mPosition = paths.length - 1;
            }
            mViewPager.setCurrentItem(mPosition);
        } else {

            Bill bill = BillDBHelper.queryById(billId);
            // The bill stores its images as a JSON list of Enclosure objects. Only their file
            // names are passed to the adapter.
            List<Enclosure> enclosures = new Gson().fromJson(bill.getImages(), new TypeToken<List<Enclosure>>() {
            }.getType());

            indicatorView.initIndicatorCount(enclosures.size());


            // A bill with no images closes the screen instead of showing an empty pager.
            if (enclosures.size() == 0) {
                finish();
                return;
            }

            if (enclosures.size() == 1) {
                mViewBottomShadow.setVisibility(View.GONE);
            }

            String[] fileNames = new String[enclosures.size()];
            for (int i = 0; i < enclosures.size(); i++) {
                fileNames[i] = enclosures.get(i).getFileName();
            }

            mAdapter = new PreviewImageVPAdapter(fileNames);
            mViewPager.setAdapter(mAdapter);
            if (enclosures.size() <= mPosition) {//有账单为3张 但是只传了1张 则取最后一张
                mPosition = enclosures.size() - 1;
            }
            mViewPager.setCurrentItem(mPosition);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_image;
    }

    @Override
    protected boolean isButterKnife() {
        return true;
    }

    @OnClick({R.id.iv_back, R.id.iv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_save:
                // Saving runs only after permission is granted, and it takes the bitmap of the
                // page shown at that moment.
                PermissionManager.checkImagePermission(this, new PermissionManager.OnCheckPermissionListener() {
                    @Override
                    public void onGranted() {
                        saveFile(mAdapter.getBitmapFromPos(mViewPager.getCurrentItem()));
                    }
                });
                break;


        }
    }

    /**
     * At API 29 exactly, it hands the bitmap to ShareHelper under a millisecond-timestamp name and
     * reports success without checking the result. On other levels it writes a JPEG at quality 100
     * into an external Documents subfolder, creating the folder first. It returns true on success
     * and false after logging any exception and showing the failure toast.
     */
    private boolean saveFile(Bitmap mBitmap) {
        FileOutputStream fOut = null;
        if (Build.VERSION.SDK_INT == 29) {
            ShareHelper.INSTANCE.saveBitmap(this, mBitmap, System.currentTimeMillis() + ".jpg", "记账鸭/");
            ToastUtils.showToast(this, "保存成功");
            return true;
        } else {
            try {
                String path = Environment.getExternalStorageDirectory().getPath() + "/Documents/记账鸭/save/";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Names the file with the current epoch milliseconds, so saves in different
                // milliseconds do not overwrite each other.
                String imgName = path + System.currentTimeMillis() + ".jpg";
                fOut = new FileOutputStream(imgName);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                Uri uri = Uri.fromFile(new File(imgName));
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了！
                ToastUtils.showToast(this, "保存成功");
            } catch (Exception e) {
                TLog.e(TAG, e.getLocalizedMessage());
                ToastUtils.showToast(this, "保存失败");
                return false;
            } finally {
                // Also closes the stream when compression or writing throws before the explicit
                // close.
                IO.close(fOut);
            }
            return true;
        }
    }

    private void showToolbar() {
        if (isAnimating) {
            return;
        }
        // Reads the bar's measured height at call time, so the bar must already have been laid
        // out.
        final int endY = mViewTopShadow.getMeasuredHeight();
        // The value runs from -1 to 0. For a bar height of 120, the bar moves from -120 up to 0,
        // and the shadow alpha (value + 1) rises from 0 to 1. Halfway gives -60 and 0.5.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(-1, 0);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mViewTopShadow.setTranslationY(endY * value);
                mViewBottomShadow.setAlpha(value + 1);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                isDismiss = false;
            }
        });
        valueAnimator.start();
    }

    private void dismissToolbar() {
        if (isAnimating) {
            return;
        }
        final int endY = -1 * mViewTopShadow.getMeasuredHeight();
        // The value runs from 0 to 1. The bar moves from 0 to minus its height, and the shadow
        // alpha (1 - value) falls from 1 to 0, mirroring showToolbar.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                TLog.e(TAG, "value:" + value);
                mViewTopShadow.setTranslationY(endY * value);
                mViewBottomShadow.setAlpha(1 - value);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                isDismiss = true;
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard is shown only for launches with paths that are not cycle bills.
        if (TextUtils.isEmpty(billId) && !isCycleBill) {//从账单详情进入时无需弹出软键盘
            KeyboardUtils.showSoftInput();
        }
    }
}

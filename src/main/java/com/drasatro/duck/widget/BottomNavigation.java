/*
 * Draws a three-tab bottom bar and tracks which tab is selected and whether tab 0 is in list or
 * calendar mode. A click on a tab goes through onClick to onItemClick, which clears every tab's
 * selection and picks a Lottie transition from the previous position and the mode. It then stores
 * the new position and notifies the listener. The mode starts from a stored preference, and each
 * loaded animation is recoloured from SkinManager. loadSkin recolours the other tabs, and
 * SavedState carries position and mode across recreation.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.drasatro.duck.R;
import com.drasatro.duck.data.model.Skinable;
import com.drasatro.duck.feature.skin.SkinManager;
import com.drasatro.duck.util.SPUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.UIKt;
import com.drasatro.duck.util.UMUtils;
import com.drasatro.duck.util.ext.BasicKt;

import java.util.List;

import kotlin.Pair;

public class BottomNavigation extends FrameLayout implements View.OnClickListener, Skinable {
    private static final String TAG = BottomNavigation.class.getSimpleName();
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Last selected tab index, 0 to 2 in practice. onItemClick reads it as the previous tab to
     * choose a transition before overwriting it.
     */
    public int position;
    private OnItemClickListener mOnItemClickListener;

    // 是否在tabbar列表模式中
    private boolean inList = true;

    private View mRootView;
    private LinearLayout mLl1, mLl2, mLl3;
    private ImageView mIv1, mIvMask;
    private ImageView mIv2;
    private ImageView mIvArrow;
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;
    private View mViewRedPoint;
    private LottieAnimationView mLottieView;
    private FrameLayout mFlAvatarBorder;

    public BottomNavigation(Context context) {
        this(context, null);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListener();
    }

    private void initView(Context context) {
        // No parent is passed to inflate, so layout_ attributes on the layout's root are not
        // applied. addView then attaches the root with this FrameLayout's default params.
        mRootView = LayoutInflater.from(context).inflate(R.layout.widget_bottom_navigation, null);
        mLl1 = mRootView.findViewById(R.id.ll_1);
        mLl2 = mRootView.findViewById(R.id.ll_2);
        mLl3 = mRootView.findViewById(R.id.ll_3);
        mTv1 = mRootView.findViewById(R.id.tv_1);
        mTv2 = mRootView.findViewById(R.id.tv_2);
        mTv3 = mRootView.findViewById(R.id.tv_3);
        mIv1 = mRootView.findViewById(R.id.iv_1);
        mIvMask = mRootView.findViewById(R.id.iv_avatar_mask);
        mIv1.setVisibility(GONE);
        mIv2 = mRootView.findViewById(R.id.iv_2);
        mViewRedPoint = mRootView.findViewById(R.id.view_red_point);
        mFlAvatarBorder = mRootView.findViewById(R.id.fl_avatar_border);
        mIvArrow = mRootView.findViewById(R.id.iv_arrow);
        View mIv3 = mRootView.findViewById(R.id.iv_3);
        mLottieView = mRootView.findViewById(R.id.lottie_view);
        // Tab 0 starts selected, matching the default position of 0.
        mLl1.setSelected(true);
        addView(mRootView);

        // Has to run after the lookups above, because it writes to mIv1 and mLottieView.
        refreshTab1();
    }


    void refreshTab1() {
        // A stored true for this key means calendar mode, so inList is its negation. An absent key
        // falls back to false, which gives list mode.
        inList = !((Boolean) SPUtils.get(getContext(), "home_calendar_shift", false));
        mLottieView.setImageAssetsFolder("/images/");
        if (inList) {
            mIv1.setImageResource(R.drawable.ic_tabbar_list);
            mLottieView.setAnimation("list_to_calendar.json");
        } else {
            mIv1.setImageResource(R.drawable.ic_tabbar_calendar);
            mLottieView.setAnimation("calendar_to_list.json");
        }
    }

    private void initListener() {
        this.mLl1.setOnClickListener(this);
        this.mLl2.setOnClickListener(this);
        this.mLl3.setOnClickListener(this);

        // Runs each time a composition finishes loading. Every setAnimation call therefore
        // re-registers colour callbacks for the new file's layers.
        this.mLottieView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                // The "**" wildcard matches every key path in the composition, so each layer gets
                // its own callback.
                List<KeyPath> list = mLottieView.resolveKeyPath(new KeyPath("**"));
                TLog.e(TAG, "path --------------------------- ");
                for (KeyPath path : list) {
                    TLog.e(TAG, "path:" + path.keysToString());
                    final String pathStr = path.keysToString();
                    mLottieView.addValueCallback(
                            path,
                            LottieProperty.COLOR,
                            new SimpleLottieValueCallback<Integer>() {
                            @Override
                            public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                                // Checks run in this order, so a path containing both "theme" and
                                // "unselected" gets the theme colour. The substring tests use the
                                // path string captured when the callback was created.
                                if (pathStr.contains("theme")) {
                                    return SkinManager.colorThemeLight();
                                } else if (pathStr.contains("unselected")) {
                                    return SkinManager.tabbarIconUnselected();
                                } else if (pathStr.contains("white_on_top")) {
                                    return SkinManager.textOnBg();
                                }
                                // A path matching none of the names gets colour int 0, which has
                                // zero alpha.
                                return 0;
                            }
                        }
                    );
                }
            }
        });
    }

    /**
     * show true hides the arrow and shows the first tab's label. Callers pass position != 0, so
     * the arrow appears only while tab 0 is selected.
     */
    private void showHideIv1(boolean show) {
        if (show) {
            mIvArrow.setVisibility(GONE);
            mTv1.setVisibility(View.VISIBLE);
        } else {
            mIvArrow.setVisibility(View.VISIBLE);
            mTv1.setVisibility(GONE);
        }
    }

    public void showRedPoint(boolean show) {
        if (show) {
            mViewRedPoint.setVisibility(View.VISIBLE);
        } else {
            mViewRedPoint.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_1:
                showHideIv1(false);
                onItemClick(0);
                break;
            case R.id.ll_2:
                showHideIv1(true);
                onItemClick(1);
                break;
            case R.id.ll_3:
                showHideIv1(true);
                onItemClick(2);
                break;
        }
    }

    /**
     * Same as a user tap: tab 0 may toggle its mode, and the listener is called.
     */
    public void onItemClick(int position) {
        onItemClick(position, true);
    }

    /**
     * animate controls whether tab 0 toggles its mode and whether the listener is called. The Lottie
     * animation plays either way.
     */
    public void onItemClick(int position, boolean animate) {
        showHideIv1(position != 0);
        // Clears all three tabs first, so exactly one is re-selected below for positions 0, 1 and
        // 2.
        unSelectedItems();

        switch (position) {
            case 0:
                // A repeat tap on tab 0 switches mode. In list mode it plays list_to_calendar,
                // logs "homepage_calendar" and sets inList to false. In calendar mode it plays
                // calendar_to_list and sets inList back to true.
                if (position == this.position && animate) {
                    if (inList) {
                        mIv1.setImageResource(R.drawable.ic_tabbar_list);
                        UMUtils.onEvent("homepage_calendar", UMUtils.getIsVIPValue());
                        mLottieView.setAnimation("list_to_calendar.json");
                    } else {
                        mIv1.setImageResource(R.drawable.ic_tabbar_calendar);
                        UMUtils.onEvent("calendar_homepage", UMUtils.getIsVIPValue());
                        mLottieView.setAnimation("calendar_to_list.json");
                    }
                    if (animate) {
                        inList = !inList;
                    }
                } else {
                    // Arriving at tab 0 from tab 1 or 2 plays a home_to_ animation into the
                    // current mode and leaves inList unchanged.
                    if (inList) {
                        mIv1.setImageResource(R.drawable.ic_tab_home);
                        mLottieView.setAnimation("home_to_list.json");
                    } else {
                        mIv1.setImageResource(R.drawable.ic_tab_home);
                        mLottieView.setAnimation("home_to_calendar.json");
                    }
                }
                mLottieView.playAnimation();
                mLl1.setSelected(true);
                break;
            case 1:
                // Only leaving tab 0 animates. Moving between tabs 1 and 2 just changes the
                // selection.
                if (this.position == 0) {
                    if (inList) {
                        mIv1.setImageResource(R.drawable.ic_tabbar_list);
                        mLottieView.setAnimation("list_to_home.json");
                    } else {
                        mIv1.setImageResource(R.drawable.ic_tabbar_calendar);
                        mLottieView.setAnimation("calendar_to_home.json");
                    }
                    mLottieView.playAnimation();
                }
                mLl2.setSelected(true);
                break;
            case 2:
                if (this.position == 0) {
                    if (inList) {
                        mIv1.setImageResource(R.drawable.ic_tabbar_list);
                        mLottieView.setAnimation("list_to_home.json");
                    } else {
                        mIv1.setImageResource(R.drawable.ic_tabbar_calendar);
                        mLottieView.setAnimation("calendar_to_home.json");
                    }
                    mLottieView.playAnimation();
                }
                mLl3.setSelected(true);
                // Loads the border shape and then replaces it with a copy tinted to the theme
                // colour. unSelectedItems swaps it for a transparent shape on the next change.
                mFlAvatarBorder.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_round_border_ffd54f_1_66));
                mFlAvatarBorder.setBackground(UIKt.tint(mFlAvatarBorder.getBackground(), SkinManager.colorThemeLight()));
                break;
        }

        // Stored before the listener runs, so a listener that reads position sees the new tab. A
        // value outside 0 to 2 matches no case but is still stored and passed on.
        this.position = position;
        // call 在最后！
        if (mOnItemClickListener != null && animate) {
            mOnItemClickListener.onItemClick(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }



    @Override
    public void loadSkin(int skinResId) {

        // Background type 0 gets an opaque white tint. Any other type makes the root background
        // fully transparent.
        if (SkinManager.INSTANCE.getSkinBean().getBgType() == 0) {
            mRootView.getBackground().setTint(0xFFFFFFFF);
        } else {
            mRootView.getBackground().setTint(0x00000000);
        }

        if (SkinManager.INSTANCE.isNightMode()) {
            mIvMask.setVisibility(View.VISIBLE);
        } else {
            mIvMask.setVisibility(View.GONE);
        }

        // Builds a state list for tab 1's icon. The unselected state gets the plain icon tinted to
        // the unselected colour, and the selected state gets the pressed icon tinted to the theme
        // colour.
        mIv2.setImageDrawable(BasicKt.generateStateListDrawable(
                new Pair<>(new int[]{-android.R.attr.state_selected}, UIKt.tint(UIKt.drawable(R.drawable.ic_tab_statistics), SkinManager.tabbarIconUnselected())),
                new Pair<>(new int[]{android.R.attr.state_selected}, UIKt.tint(UIKt.drawable(R.drawable.ic_tab_statistics_pressed), SkinManager.colorThemeLight()))
        ));

        // The selected state is listed first, so a selected view takes the theme colour. Otherwise
        // it takes textLevel8.
        mTv2.setTextColor(BasicKt.generateColorStateList(
                new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}},
                new int[]{SkinManager.colorThemeLight(), SkinManager.textLevel8()}
        ));


        mTv3.setTextColor(BasicKt.generateColorStateList(
                new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}},
                new int[]{SkinManager.colorThemeLight(), SkinManager.textLevel8()}
        ));

    }

    /**
     * Called at the start of every onItemClick so that the previous tab's selection and tab 2's
     * border do not linger.
     */
    private void unSelectedItems() {
        mLl1.setSelected(false);
        mLl2.setSelected(false);
        mLl3.setSelected(false);
        mFlAvatarBorder.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_transparent));
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();

        // Wraps the superclass state so that onRestoreInstanceState can unwrap it with
        // getSuperState.
        SavedState ss = new SavedState(parcelable);
        ss.position = position;
        ss.inList = inList;
        TLog.e("logcat", "bottom_navigation.position 33:" + position);

        return ss;
    }

    /**
     * Fields are written as an int and then a one-element boolean array. The Parcel constructor
     * must read them back in exactly that order.
     */
    static class SavedState extends BaseSavedState {
        int position = 0;
        boolean inList = false;


        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel source) {
            super(source);
            position = source.readInt();
            // readBooleanArray fills an array whose length must equal the written length, which is
            // 1 here.
            boolean[] values = new boolean[1];
            source.readBooleanArray(values);
            inList = values[0];
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
            dest.writeBooleanArray(new boolean[]{inList});
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        try {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            position = ss.position;
            inList = ss.inList;
            showHideIv1(position != 0);
            // With animate false, restoring tab 0 takes the return branch into the current mode. inList
            // does not flip, and the listener is not called. For tabs 1 and 2, no animation plays.
            onItemClick(position, false);
            TLog.e("logcat", "bottom_navigation.position 22:" + position);
        } catch (Exception e) {

        }

    }
}

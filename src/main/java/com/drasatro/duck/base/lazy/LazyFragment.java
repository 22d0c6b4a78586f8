package com.drasatro.duck.base.lazy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Inflates getLayoutRes and reports when the page really shows or leaves the screen: resumed, not
 * hidden (show/hide of the tab host) and, inside a pager, the current page. onVisible says whether
 * it is the first time.
 */
public abstract class LazyFragment extends SupportFragment {

    private View mRootView;
    private boolean mIsVisible = false;
    private boolean mIsFirstVisible = true;

    @LayoutRes
    protected abstract int getLayoutRes();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutRes(), container, false);
        return mRootView;
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsVisible = false;
        mIsFirstVisible = true;
        mRootView = null;
    }

    private void dispatchVisible() {
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint() && mRootView != null;
        if (visible == mIsVisible) {
            return;
        }
        mIsVisible = visible;
        if (visible) {
            boolean first = mIsFirstVisible;
            mIsFirstVisible = false;
            onVisible(first);
        } else {
            onInvisible();
        }
    }

    /**
     * The page came on screen; isFirstVisible is true only the first time after its view was made.
     */
    protected void onVisible(boolean isFirstVisible) {

    }

    /**
     * The page left the screen.
     */
    protected void onInvisible() {

    }
}

// Stand-in for Fragmentation's SupportFragment: an AndroidX Fragment that knows its SupportActivity (_mActivity),
// starts/pops fragments in its container, loads child root fragments, answers back presses and dispatches the
// visibility hooks (onLazyInitView once, then onSupportVisible/onSupportInvisible).
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {
    protected FragmentActivity _mActivity;
    private boolean mSupportVisible = false;
    private boolean mLazyInitDone = false;
    private Bundle mSavedInstanceState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (FragmentActivity) requireActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    private FragmentAnimator animator() {
        return _mActivity instanceof SupportActivity ? ((SupportActivity) _mActivity).getFragmentAnimator() : null;
    }

    /** Starts toFragment over this one, in the same container. */
    public void start(ISupportFragment toFragment) {
        start(toFragment, STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        TransactionHelper.start(getParentFragmentManager(), this, toFragment, launchMode, animator());
    }

    /** Leaves this fragment: pops its manager's back stack. */
    public void pop() {
        getParentFragmentManager().popBackStack();
    }

    /** Puts toFragment into a container of this fragment's view as its first child. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        TransactionHelper.loadRoot(getChildFragmentManager(), containerId, toFragment);
    }

    /** Adds all child fragments to the container and shows only the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        TransactionHelper.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows one child fragment and hides another. */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        TransactionHelper.showHide(getChildFragmentManager(), showFragment, hideFragment);
    }

    public void showHideFragment(ISupportFragment showFragment) {
        TransactionHelper.showHide(getChildFragmentManager(), showFragment, null);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportHelper.findFragment(getParentFragmentManager(), fragmentClass);
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return SupportHelper.findFragment(getChildFragmentManager(), fragmentClass);
    }

    /** Returns true to consume the back press; false lets the activity handle it. */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    protected void hideSoftInput() {
        View view = getView();
        SupportHelper.hideSoftInput(view != null ? view : _mActivity.getWindow().getDecorView());
    }

    protected void showSoftInput(View view) {
        SupportHelper.showSoftInput(view);
    }

    // Visibility: visible while resumed, not hidden, and its parent (if any) visible.

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible(isShownToUser());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisible(isResumed() && isShownToUser());
    }

    private boolean isShownToUser() {
        Fragment parent = getParentFragment();
        boolean parentVisible = !(parent instanceof SupportFragment) || ((SupportFragment) parent).isSupportVisible();
        return !isHidden() && parentVisible && getUserVisibleHint();
    }

    private void dispatchVisible(boolean visible) {
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            List<Fragment> children = getChildFragmentManager().getFragments();
            for (Fragment child : children) {
                if (child instanceof SupportFragment && child.isResumed()) {
                    SupportFragment c = (SupportFragment) child;
                    c.dispatchVisible(visible && c.isShownToUser());
                }
            }
        }
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    /** Called once, the first time the fragment becomes visible. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }
}

// Stand-in for Fragmentation's SupportHelper: finds fragments in a FragmentManager, shows/hides the soft keyboard.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class SupportHelper {

    private SupportHelper() {
    }

    /** The fragment of the given class held by the manager (the latest added), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends ISupportFragment> T findFragment(FragmentManager fragmentManager, Class<T> fragmentClass) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.getClass().getName().equals(fragmentClass.getName())) {
                return (T) fragment;
            }
        }
        Fragment byTag = fragmentManager.findFragmentByTag(fragmentClass.getName());
        return fragmentClass.isInstance(byTag) ? (T) byTag : null;
    }

    /** The last added fragment of the manager that is still shown, or null. */
    public static ISupportFragment getTopFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isAdded() && !fragment.isHidden()) {
                return (ISupportFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Offers a back press to the shown fragments of the manager, the innermost first; true when one consumed it.
     */
    static boolean dispatchBackPressed(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment == null || !fragment.isAdded() || fragment.isHidden() || fragment.getView() == null) {
                continue;
            }
            if (dispatchBackPressed(fragment.getChildFragmentManager())) {
                return true;
            }
            if (fragment instanceof ISupportFragment && ((ISupportFragment) fragment).onBackPressedSupport()) {
                return true;
            }
            // Only the top shown fragment of each level is asked.
            return false;
        }
        return false;
    }

    public static void showSoftInput(final View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        view.postDelayed(() -> imm.showSoftInput(view, InputMethodManager.SHOW_FORCED), 200);
    }

    public static void hideSoftInput(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

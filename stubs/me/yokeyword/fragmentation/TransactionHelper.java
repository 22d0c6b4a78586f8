// Stand-in for Fragmentation's fragment transactions (part of the stand-in, package-private): load, show/hide,
// start and pop fragments on an AndroidX FragmentManager with the activity's FragmentAnimator.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

final class TransactionHelper {

    private TransactionHelper() {
    }

    static String tagOf(Object fragment) {
        return fragment.getClass().getName();
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment to) {
        Fragment fragment = (Fragment) to;
        fm.beginTransaction()
                .replace(containerId, fragment, tagOf(fragment))
                .commitAllowingStateLoss();
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... tos) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tos.length; i++) {
            Fragment fragment = (Fragment) tos[i];
            ft.add(containerId, fragment, tagOf(fragment) + "#" + i);
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    static void showHide(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) show);
        if (hide == null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null && fragment != show && fragment.isAdded()) {
                    ft.hide(fragment);
                }
            }
        } else {
            ft.hide((Fragment) hide);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows "to" in from's container over "from" and puts it on the back stack. SINGLETASK: when a fragment of
     * the same class is already on the back stack, everything above it is popped instead and it is shown again.
     */
    static void start(FragmentManager fm, Fragment from, ISupportFragment to, int launchMode, FragmentAnimator animator) {
        Fragment fragment = (Fragment) to;
        String tag = tagOf(fragment);
        if (launchMode != ISupportFragment.STANDARD) {
            Fragment existing = fm.findFragmentByTag(tag);
            if (existing != null && existing.isAdded()) {
                if (launchMode == ISupportFragment.SINGLETASK) {
                    fm.popBackStack(tag, 0);
                    return;
                }
                if (existing == from) {
                    return;
                }
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (animator != null) {
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
        int containerId = from != null ? from.getId() : 0;
        ft.add(containerId, fragment, tag);
        if (from != null) {
            ft.hide(from);
        }
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }
}

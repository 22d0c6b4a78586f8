// Stand-in for Fragmentation's ISupportFragment: a fragment the Support* classes can load, start and ask about back presses.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    /** Launch modes of SupportFragment.start. */
    int STANDARD = 0;
    int SINGLETOP = 1;
    int SINGLETASK = 2;

    /** Returns true when the fragment consumed the back press. */
    boolean onBackPressedSupport();

    /** Visibility hooks, dispatched by SupportFragment. */
    void onSupportVisible();

    void onSupportInvisible();
}

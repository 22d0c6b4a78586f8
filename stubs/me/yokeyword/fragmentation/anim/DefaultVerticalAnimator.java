// Stand-in for Fragmentation's DefaultVerticalAnimator: the animator BaseActivity2 picks; the stand-in ships no
// animation resources of its own, so it uses the platform's fade in/out.
package me.yokeyword.fragmentation.anim;

public class DefaultVerticalAnimator extends FragmentAnimator {
    public DefaultVerticalAnimator() {
        super(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

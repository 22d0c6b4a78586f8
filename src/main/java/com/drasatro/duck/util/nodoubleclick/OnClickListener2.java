/*
 * The final onClick passes the view to ClickHelper.onlyFirstSameView with a callback forwarding to
 * onClick2, then runs the optional no-argument onClick hook.
 */
package com.drasatro.duck.util.nodoubleclick;

import android.view.View;

public abstract class OnClickListener2 implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        ClickHelper.onlyFirstSameView(v, new ClickHelper.Callback() {
            @Override
            public void onClick(View v) {
                onClick2(v);
            }
        });
        onClick();
    }

    public void onClick() {

    }

    public abstract void onClick2(View v);
}

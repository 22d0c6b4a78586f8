/*
 * Connects a Basic4x2ConfigFragment to its inflated layout. The constructor looks up each required
 * view by id, checks its type and stores it in the fragment's fields, then attaches click
 * listeners to three views that all forward to the fragment's single onViewClicked method. unbind
 * reverses this by nulling the same fields and detaching the listeners. The constructor needs the
 * layout to already exist, and unbind may be called only once per instance, after which the
 * fragment must not use the bound fields.
 */
package com.drasatro.duck.feature.widget.basic._4x2;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.duck.R;
import com.drasatro.duck.widget.FixScrollRecyclerView;

public class Basic4x2ConfigFragment_ViewBinding implements Unbinder {
    /**
     * Held so unbind can clear the fragment's fields; unbind sets it to null, which is how a
     * second call is detected.
     */
    private Basic4x2ConfigFragment target;

    /**
     * Kept only so unbind can remove the listeners it attached.
     */
    private View clickView1;
    private View clickView2;
    private View clickView3;

    public Basic4x2ConfigFragment_ViewBinding(final Basic4x2ConfigFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is absent or the view has another
        // type, and the quoted field name appears in the message. A layout change that drops or
        // retypes one of these views therefore fails as soon as the fragment binds, not later with
        // a null field.
        target.mClRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mClRoot'", ConstraintLayout.class);
        target.mRvTextColor = Utils.findRequiredViewAsType(source, R.id.rv_text_color, "field 'mRvTextColor'", FixScrollRecyclerView.class);
        target.mRvBgColor = Utils.findRequiredViewAsType(source, R.id.rv_bg_color, "field 'mRvBgColor'", FixScrollRecyclerView.class);
        target.mIvWalletBg = Utils.findRequiredViewAsType(source, R.id.iv_wallet_bg, "field 'mIvWalletBg'", ImageView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
        target.mTvAlpha = Utils.findRequiredViewAsType(source, R.id.tv_alpha, "field 'mTvAlpha'", TextView.class);
        target.mIvWalletShadow = Utils.findRequiredViewAsType(source, R.id.iv_wallet_shadow, "field 'mIvWalletShadow'", ImageView.class);
        target.mTvKey1 = Utils.findRequiredViewAsType(source, R.id.tv_key_1, "field 'mTvKey1'", TextView.class);
        target.mTvKey2 = Utils.findRequiredViewAsType(source, R.id.tv_key_2, "field 'mTvKey2'", TextView.class);
        target.mTvKey3 = Utils.findRequiredViewAsType(source, R.id.tv_key_3, "field 'mTvKey3'", TextView.class);
        target.mTvKey4 = Utils.findRequiredViewAsType(source, R.id.tv_key_4, "field 'mTvKey4'", TextView.class);
        target.mTvValue1 = Utils.findRequiredViewAsType(source, R.id.tv_value_1, "field 'mTvValue1'", TextView.class);
        target.mTvValue2 = Utils.findRequiredViewAsType(source, R.id.tv_value_2, "field 'mTvValue2'", TextView.class);
        target.mTvValue3 = Utils.findRequiredViewAsType(source, R.id.tv_value_3, "field 'mTvValue3'", TextView.class);
        target.mTvValue4 = Utils.findRequiredViewAsType(source, R.id.tv_value_4, "field 'mTvValue4'", TextView.class);
        target.mIvLine1 = Utils.findRequiredViewAsType(source, R.id.iv_line_1, "field 'mIvLine1'", ImageView.class);
        target.mIvLine2 = Utils.findRequiredViewAsType(source, R.id.iv_line_2, "field 'mIvLine2'", ImageView.class);
        target.mIvAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'mIvAdd'", ImageView.class);
        // These three are stored as plain View, so the fragment can only use generic View calls on
        // them, such as visibility.
        target.mLl3 = Utils.findRequiredView(source, R.id.ll_3, "field 'mLl3'");
        target.mLl4 = Utils.findRequiredView(source, R.id.ll_4, "field 'mLl4'");
        target.mLl0 = Utils.findRequiredView(source, R.id.ll_0, "field 'mLl0'");
        target.mGroupSelectBook = Utils.findRequiredViewAsType(source, R.id.group_select_book, "field 'mGroupSelectBook'", Group.class);
        target.mGroupEmpty = Utils.findRequiredViewAsType(source, R.id.group_empty, "field 'mGroupEmpty'", Group.class);
        target.mRvBook = Utils.findRequiredViewAsType(source, R.id.rv_book, "field 'mRvBook'", RecyclerView.class);
        target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
        target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
        target.mTvCycle = Utils.findRequiredViewAsType(source, R.id.tv_cycle, "field 'mTvCycle'", TextView.class);

        // The back button id comes from com.drasatro.developer's R, not this module's, so the
        // layout must contain that id or binding fails.
        clickView1 = Utils.findRequiredView(source, com.drasatro.developer.R.id.iv_back, "method 'onViewClicked'");
        // DebouncingOnClickListener ignores further clicks until the main thread has run once
        // after the last accepted one, so a fast double tap reaches onViewClicked only once.
        clickView1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                // All three listeners call the same method, so onViewClicked must tell the back,
                // confirm and change-cycle views apart by the view it receives.
                target.onViewClicked(clickView);
            }
        });

        clickView2 = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
        clickView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });

        clickView3 = Utils.findRequiredView(source, R.id.tv_change_cycle, "method 'onViewClicked'");
        clickView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
    }

    @Override
    public void unbind() {
        Basic4x2ConfigFragment target = this.target;
        // A second unbind throws here instead of doing nothing, which surfaces a double call in
        // the fragment's lifecycle.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field lets the released view hierarchy be collected while the fragment
        // instance itself lives on.
        target.mClRoot = null;
        target.mRvTextColor = null;
        target.mRvBgColor = null;
        target.mIvWalletBg = null;
        target.mSeekBar = null;
        target.mTvAlpha = null;
        target.mIvWalletShadow = null;
        target.mTvKey1 = null;
        target.mTvKey2 = null;
        target.mTvKey3 = null;
        target.mTvKey4 = null;
        target.mTvValue1 = null;
        target.mTvValue2 = null;
        target.mTvValue3 = null;
        target.mTvValue4 = null;
        target.mIvLine1 = null;
        target.mIvLine2 = null;
        target.mIvAdd = null;
        target.mLl3 = null;
        target.mLl4 = null;
        target.mLl0 = null;
        target.mGroupSelectBook = null;
        target.mGroupEmpty = null;
        target.mRvBook = null;
        target.mIvEmpty = null;
        target.mTvEmpty = null;
        target.mTvCycle = null;

        // The listeners are removed before the references are dropped because each anonymous
        // listener captures target. Without this, a view that outlived unbind would still call
        // into the fragment.
        clickView1.setOnClickListener(null);
        clickView1 = null;
        clickView2.setOnClickListener(null);
        clickView2 = null;
        clickView3.setOnClickListener(null);
        clickView3 = null;
    }
}

/*
 * A platform Dialog configured by chained setters before it is shown. onCreate runs on the first
 * show: it sets the content from layoutId, gives the window a transparent background and the
 * chosen dim, then hands a DialogViewHolder over the window's views to the convert listener. That
 * is when the listener binds text and clicks.
 */
package com.drasatro.duck.feature.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Plain window dialog configured through chained setters: the layout is inflated in onCreate,
 * the convert listener then binds its views. The window keeps a transparent background and the
 * given dim; setEncancel(false) makes it ignore back and outside touches.
 */
public class CustomDialog extends Dialog {

    private int layoutId;
    private float dimAmount = 0.5f;
    private CustomDialogListener.OnDialogConvertListener mConvertListener;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CustomDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /**
     * Back-key cancelling and outside-touch cancelling are switched together.
     */
    public CustomDialog setEncancel(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public CustomDialog setConvertListener(CustomDialogListener.OnDialogConvertListener convertListener) {
        this.mConvertListener = convertListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request comes before setContentView, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // layoutId has to be set before the first show, since this is where it is read.
        setContentView(layoutId);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            // dimAmount reaches the window only through setAttributes. Changing it after onCreate
            // has run has no effect.
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (mConvertListener != null) {
            // The holder searches the decor view, which contains the inflated layout. Without a
            // window it falls back to the content view.
            mConvertListener.convert(new DialogViewHolder(window != null ? window.getDecorView()
                    : findViewById(android.R.id.content)), this);
        }
    }
}

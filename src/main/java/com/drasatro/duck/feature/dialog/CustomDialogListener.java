package com.drasatro.duck.feature.dialog;

import android.app.Dialog;

public interface CustomDialogListener {

    /**
     * Binds the views of a CustomDialog once its layout is set.
     */
    interface OnDialogConvertListener {
        void convert(DialogViewHolder holder, Dialog dialog);
    }
}

/*
 * Callback types for CustomActivityDialog. OnDialogConvertListener is a class whose default
 * convert only stores the holder and dialog, and subclasses can override it to fill the layout.
 */
package com.drasatro.duck.feature.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public interface CustomActivityDialogListener {

    class OnDialogConvertListener{

        DialogViewHolder holder = null;
        AppCompatActivity dialog = null;

        public void convert(DialogViewHolder holder, AppCompatActivity dialog) {
            this.holder = holder;
            this.dialog = dialog;
        }
    }

    interface OnCancelListener{
        void onCancel(DialogInterface dialog);
    }

    interface OnDismissListener{
        void onDismiss(DialogInterface dialog);
    }
}

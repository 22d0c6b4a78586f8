/*
 * Shows a layout as a dialog-styled activity. The builder-style setters fill fields on one
 * instance. show() copies margin, size, dim, gravity, animation and layout id into a bundle and
 * starts a new instance from the application context, so only those bundled values reach the
 * started activity. onCreate reads them back, sets the layout and passes a DialogViewHolder over
 * the decor view to the convert listener, and onStart sizes the transparent window at the bottom
 * edge.
 */
package com.drasatro.duck.feature.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.drasatro.duck.App;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class CustomActivityDialog extends AppCompatActivity {

    private static final String MARGIN = "margin";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String DIM ="dim_amount";
    private static final String GRAVITY = "gravity";
    private static final String ANIM = "anim_style";
    private static final String LAYOUT = "layout_id";


    //Dialog
    private int animStyle;
    private float dimAmount = 0.5f;
    private int gravity;
    /**
     * -1 and -2 equal the WindowManager.LayoutParams values MATCH_PARENT and WRAP_CONTENT, which
     * initWindow passes through unchanged; positive values are dp.
     */
    private int width =-1;
    private int height = -2;
    private int margin;
    protected int layoutId;
    private boolean cancelable = true;

    //view
    private DialogViewHolder holder;


    //Listener
    private CustomActivityDialogListener.OnDialogConvertListener mConvertListener;
    private CustomActivityDialogListener.OnCancelListener mCancelListener;
    private CustomActivityDialogListener.OnDismissListener mDismissListener;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle values replace the defaults.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Without a bundle the field defaults stand, such as a match-parent width and a
        // wrap-content height.
        if(bundle != null){
            //初始化传入的参数
            margin = bundle.getInt(MARGIN);
            width = bundle.getInt(WIDTH);
            height = bundle.getInt(HEIGHT);
            dimAmount = bundle.getFloat(DIM);
            gravity = bundle.getInt(GRAVITY);
            animStyle = bundle.getInt(ANIM);
            layoutId = bundle.getInt(LAYOUT);
        }

        // Goes through getLayoutId() so a subclass may supply its own layout; the base method
        // returns the id just read from the bundle.
        layoutId = getLayoutId();
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        holder = new DialogViewHolder(this.getWindow().getDecorView());
        convertView(holder, this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the window attributes are applied again whenever the activity
        // becomes visible.
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(animStyle);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;

            // A positive margin wins over width: the window spans the screen minus that margin in
            // dp on each side. For example, a 1080px screen at density 3 with margin 16 gives 1080
            // - 2 * 48 = 984px.
            if (margin > 0) {
                lp.width = QMUIDisplayHelper.getScreenWidth(getContext()) - 2 * QMUIDisplayHelper.dp2px(getContext(), margin);
            } else {
                if (width > 0) {
                    lp.width = QMUIDisplayHelper.dp2px(getContext(), width);
                } else {
                    // Zero or negative widths are used as raw layout values, so -1 fills the
                    // screen and 0 gives zero pixels.
                    lp.width = width;
                }
            }
            if (height > 0) {
                lp.height = QMUIDisplayHelper.dp2px(getContext(), height);
            } else {
                lp.height = height;
            }

            window.setAttributes(lp);
        }
    }



    public void convertView(DialogViewHolder holder, CustomActivityDialog dialog) {
        // With no listener, the inflated layout is left as it is.
        if (mConvertListener != null) {
            mConvertListener.convert(holder, dialog);
        }
    }


    public int getLayoutId() {
        return layoutId;
    }

    public CustomActivityDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }


    public CustomActivityDialog setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * Stores the flag in cancelable; it is not among the values show() puts in the bundle.
     */
    public CustomActivityDialog setEncancel(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }


    public CustomActivityDialog setWidth(int width) {
        this.width = width;
        return this;
    }


    public CustomActivityDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public CustomActivityDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public CustomActivityDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }


    public CustomActivityDialog setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public CustomActivityDialog setConvertListener(CustomActivityDialogListener.OnDialogConvertListener convertListener) {
        this.mConvertListener = convertListener;
        return this;
    }

    public CustomActivityDialog setCancelListener(CustomActivityDialogListener.OnCancelListener cancelListener) {
        this.mCancelListener = cancelListener;
        return this;
    }

    public CustomActivityDialog setDismissListener(CustomActivityDialogListener.OnDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
        return this;
    }

    public void dismiss(){
        finish();
    }


    public void show() {
        // The application context has no task of its own, hence FLAG_ACTIVITY_NEW_TASK below.
        Context context = App.getContext();
        Intent intent = new Intent(context, CustomActivityDialog.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //将参数以bundle形式通过intent传递过去
        Bundle bundle = new Bundle();
        // Every key is written, so the getInt calls in onCreate never fall back to 0 for a missing
        // key.
        bundle.putInt(MARGIN,margin);
        bundle.putInt(WIDTH,width);
        bundle.putInt(HEIGHT,height);
        bundle.putFloat(DIM,dimAmount);
        bundle.putInt(GRAVITY,gravity);
        bundle.putInt(ANIM,animStyle);
        bundle.putInt(LAYOUT,layoutId);

        intent.putExtra("bundle", bundle);
        App.getContext().startActivity(intent);
    }

    private Context getContext() {
        return this;
    }




}

// Stand-in for FloatWindow (com.yhao.floatwindow, not served here): one floating view in a WindowManager overlay.
package com.yhao.floatwindow;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Unlike the library's abstract IFloatWindow, this stub is a concrete class whose show and hide
 * only add or remove the builder's view through WindowManager. It does nothing about activity
 * lifecycle or asking for the overlay permission.
 */
public class IFloatWindow {

    private final FloatWindow.Builder builder;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private boolean showing;

    IFloatWindow(FloatWindow.Builder builder) {
        this.builder = builder;
        this.windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        if (builder.desktopShow || !(builder.context instanceof Activity)) {
            params.type = Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = builder.width;
        params.height = builder.height;
        params.x = builder.x;
        params.y = builder.y;
        if (builder.moveDuration >= 0) {
            enableMoving();
        }
    }

    public void show() {
        if (!showing) {
            windowManager.addView(builder.view, params);
            showing = true;
        }
    }

    public void hide() {
        if (showing) {
            windowManager.removeView(builder.view);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** A drag moves the window; a touch that doesn't move stays a click on the view. */
    @SuppressLint("ClickableViewAccessibility")
    private void enableMoving() {
        final int slop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
        builder.view.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            int startX;
            int startY;
            boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        if (!dragging && Math.hypot(dx, dy) > slop) {
                            dragging = true;
                            v.setPressed(false);
                        }
                        if (dragging) {
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            update();
                        }
                        return dragging;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            slideToEdge();
                            dragging = false;
                            return true;
                        }
                        return false;
                    default:
                        return dragging;
                }
            }
        });
    }

    private void slideToEdge() {
        int screenWidth = builder.context.getResources().getDisplayMetrics().widthPixels;
        int viewWidth = builder.view.getWidth();
        int end = params.x + viewWidth / 2 < screenWidth / 2 ? 0 : screenWidth - viewWidth;
        ValueAnimator animator = ValueAnimator.ofInt(params.x, end);
        animator.setDuration(builder.moveDuration);
        if (builder.moveInterpolator != null) {
            animator.setInterpolator(builder.moveInterpolator);
        }
        animator.addUpdateListener(animation -> {
            params.x = (int) animation.getAnimatedValue();
            update();
        });
        animator.start();
    }

    private void update() {
        if (showing) {
            windowManager.updateViewLayout(builder.view, params);
        }
    }
}

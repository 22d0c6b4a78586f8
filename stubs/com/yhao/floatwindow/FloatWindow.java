// Stand-in for FloatWindow (com.yhao.floatwindow, not served here): floating views kept by tag, built here and shown through IFloatWindow.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class FloatWindow {

    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, IFloatWindow> sWindows = new HashMap<>();

    private FloatWindow() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** The window built under this tag, or null before build or after destroy. */
    public static IFloatWindow get(String tag) {
        return sWindows.get(tag);
    }

    /** Takes the window off the screen and forgets it. */
    public static void destroy(String tag) {
        IFloatWindow window = sWindows.remove(tag);
        if (window != null) {
            window.hide();
        }
    }

    public static final class Builder {
        final Context context;
        View view;
        String tag = DEFAULT_TAG;
        int width = -2;
        int height = -2;
        int x;
        int y;
        boolean desktopShow;
        long moveDuration = -1;
        TimeInterpolator moveInterpolator;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        /** True: a system overlay that stays over other apps; false with an activity context: only over that activity. */
        public Builder setDesktopShow(boolean show) {
            this.desktopShow = show;
            return this;
        }

        /** Makes the window draggable; when let go it slides to the nearer side edge in this time. */
        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.moveDuration = duration;
            this.moveInterpolator = interpolator;
            return this;
        }

        /** Registers the window under its tag, hidden; a window already under the tag is destroyed first. */
        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            destroy(tag);
            sWindows.put(tag, new IFloatWindow(this));
        }
    }
}

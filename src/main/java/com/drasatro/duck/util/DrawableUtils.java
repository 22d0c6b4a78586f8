/*
 * Tints a drawable with a color given as a resource id, a color string or a color int, all
 * funnelled into setTintColorInt. With isUseColorFilter, the passed drawable itself gets an SRC_IN
 * color filter and is returned as is. Otherwise it is wrapped and mutated through DrawableCompat,
 * and that result is tinted and returned.
 */
package com.drasatro.duck.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.drasatro.duck.App;

/**
 * 修改drawable的颜色
 */
@SuppressWarnings("unused")
public class DrawableUtils {

    /**
     * The resource is resolved to a color int against the application context, not an Activity
     * theme.
     */
    public static Drawable setTint(Drawable drawable, @ColorRes int colorRes, boolean isUseColorFilter) {
        return setTintColorInt(drawable, ContextCompat.getColor(App.getContext(), colorRes), isUseColorFilter);
    }

    /**
     * tint drawable with color (The argument is an Color int).
     */
    public static Drawable setTintColorInt(Drawable drawable, int color) {
        return setTintColorInt(drawable, color, false);
    }

    public static Drawable setTintColorInt(Drawable drawable, int color, boolean isUseColorFilter) {
        Drawable drawableCompat;
        // This path changes the passed drawable in place. SRC_IN keeps its alpha shape and
        // replaces its colors with color.
        if (isUseColorFilter) {
            drawable.clearColorFilter();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable.invalidateSelf();
            drawableCompat = drawable;
        } else {
            // A null drawable returns null on the tint path.
            if (drawable == null) {
                return null;
            }
            // mutate() gives the result its own state, so tinting it does not recolor other
            // drawables loaded from the same resource.
            drawableCompat = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawableCompat, color);
        }

        return drawableCompat;
    }

    /**
     * tint drawable's color. The argument is an Res id.
     */
    public static Drawable setTint(Drawable drawable, @ColorRes int colorRes) {
        return setTint(drawable, colorRes, false);
    }

    /**
     * tint drawable's color. The argument is an Color string.
     */
    public static Drawable setTint(Drawable drawable, String color, boolean isUseColorFilter) {
        // Res.formatColor converts the string to a color int before tinting.
        return setTintColorInt(drawable, Res.formatColor(color), isUseColorFilter);
    }

    /**
     * tint drawable's color. The argument is an Color string.
     */
    public static Drawable setTint(Drawable drawable, String color) {
        return setTint(drawable, color, false);
    }
}

/*
 * Base RemoteViews for app widgets: the constructor inflates the given layout for this app's
 * package, gets the AppWidgetManager and captures the ids of every widget bound to the subclass's
 * provider. Helpers turn a widget's reported size options from dp into pixels, and updateData is a
 * hook for subclasses.
 */
package com.drasatro.duck.feature.appwidget.base;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

/**
 * Base RemoteViews for the app widgets of the provider given by {@link #getProviderClass()}.
 */
public abstract class BaseRemoteView extends RemoteViews {
    protected AppWidgetManager mAppWidgetManager;
    protected Context mContext;
    /**
     * Captured once in the constructor, so widgets added later are missing from it, whereas
     * getAppWidgetIds queries again on each call.
     */
    private int[] mAppWidgetIds;

    public BaseRemoteView(Context context, int resId) {
        super(context.getPackageName(), resId);
        init(context);
    }

    /**
     * Runs from the constructor, so getProviderClass is called before subclass field initializers
     * have run; it must return a class without relying on subclass instance fields.
     */
    private void init(Context context) {
        this.mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(context);
        mAppWidgetIds = getAppWidgetIds();
    }

    protected abstract Class getProviderClass();

    public int[] getAppWidgetIds() {
        ComponentName name = new ComponentName(mContext, getProviderClass());
        return mAppWidgetManager.getAppWidgetIds(name);
    }

    protected int getWidgetWidth(boolean isMin, int appWidgetId) {
        if (isMin)
            return toPx(getWidgetSizeInDp(appWidgetId, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        return toPx(getWidgetSizeInDp(appWidgetId, AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH));
    }

    /**
     * The flag works the reverse way from getWidgetWidth: true here means the maximum, while true
     * there means the minimum.
     */
    protected int getWidgetHeight(boolean isMax, int appWidgetId) {
        if (isMax)
            return toPx(getWidgetSizeInDp(appWidgetId, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        return toPx(getWidgetSizeInDp(appWidgetId, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
    }

    private int getWidgetSizeInDp(int appWidgetId, String optionKey) {
        Bundle options = mAppWidgetManager.getAppWidgetOptions(appWidgetId);
        // A missing option yields 0, which then converts to 0 pixels.
        return options.getInt(optionKey, 0);
    }

    private int toPx(int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Truncates toward zero: 110 dp at density 2.625 gives 288.75, returned as 288.
        return (int) (dp * density);
    }

    /**
     * Does nothing here; subclasses override it to fill in one widget.
     */
    public void updateData(int appWidgetId) {
    }
}

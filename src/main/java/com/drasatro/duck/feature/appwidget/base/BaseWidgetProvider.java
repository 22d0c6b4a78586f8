/*
 * Empty abstract base for this app's widget providers, adding nothing to AppWidgetProvider.
 */
package com.drasatro.duck.feature.appwidget.base;

import android.appwidget.AppWidgetProvider;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

}

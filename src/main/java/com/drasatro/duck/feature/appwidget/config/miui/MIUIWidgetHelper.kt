/*
 * Decides whether this device's MIUI supports its own widgets and, if not, hides the app's
 * MIUI-only widget providers. Support is read by calling a method on a MIUI content provider, and
 * checkWidgetHidden turns a negative answer into disabling the 2x2, 4x2 and fast widget components
 * through PackageManager.
 */
package com.drasatro.duck.feature.appwidget.config.miui

import android.content.ComponentName
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.drasatro.duck.App
import com.drasatro.duck.feature.widget.miui._2x2.Miui2x2Provider
import com.drasatro.duck.feature.widget.miui._4x2.Miui4x2Provider
import com.drasatro.duck.feature.widget.miui.fast.MiuiFastProvider

object MIUIWidgetHelper {

    /**
     * Returns true only when the call yields a bundle whose isMiuiWidgetSupported entry is true; a
     * null bundle, a missing key or any exception, such as the provider being absent, gives false.
     */
    fun isMiuiWidgetSupported(): Boolean {
        try {
            var value: Bundle? = App.context.contentResolver.call(
                    Uri.parse("content://com.miui.personalassistant.widget.external"),
                    "isMiuiWidgetSupported", null, null)
            if (value != null) {
                return value.getBoolean("isMiuiWidgetSupported")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 组件停用
     */
    private fun setComponentDisable(componentName: ComponentName) {
        App.context.packageManager
                    .setComponentEnabledSetting(
                            componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                    )
    }

    /**
     * 组件启用
     */
    private fun setComponentEnable(componentName: ComponentName) {
        App.context.packageManager
                .setComponentEnabledSetting(
                        componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                )
    }

    /**
     * 检查是否隐藏组件
     * 不支持miui小部件时，不显示miui独家的组件
     */
    fun checkWidgetHidden() {
        if (!MIUIWidgetHelper.isMiuiWidgetSupported()) {
            MIUIWidgetHelper.setComponentDisable(ComponentName(App.context, Miui2x2Provider::class.java))
            MIUIWidgetHelper.setComponentDisable(ComponentName(App.context, Miui4x2Provider::class.java))
            MIUIWidgetHelper.setComponentDisable(ComponentName(App.context, MiuiFastProvider::class.java))
        }
    }

}

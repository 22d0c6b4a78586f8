/*
 * Reports the app's configuration to the server in two steps. tryGetConfig first calls
 * HttpUser.getConfig with the duck store constant and platform 2. Only when that reply has status
 * 1 does it send a second request carrying the values Verify derives from the application.
 * Exceptions from either step are caught and printed.
 */
package com.drasatro.duck

import android.app.Application
import com.drasatro.duck.common.Constants
import com.drasatro.duck.data.params.ConfigParams
import com.drasatro.duck.manager.HttpUser
import com.haibin.verify.Verify

/**
 * 网络misc配置
 */
object SystemConfigKt {
    suspend fun tryGetConfig() {
        try {
            if (getConfig()) {
                writeConfig()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun getConfig(): Boolean {
        val params = ConfigParams()
        params.appStore = Constants.APP_STORE_DUCK
        params.platform = 2
        val bean = HttpUser.getConfig(params)
        // A null reply or any status other than 1 returns false, so writeConfig is skipped.
        return bean != null && bean.status == 1
    }

    private suspend fun writeConfig() {
        val params = ConfigParams()
        params.appStore = Constants.APP_STORE_DUCK
        params.platform = 2
        params.at = Verify.getVer(App.getApp() as Application)
        params.hash = Verify.getToken(App.getApp() as Application)
        params.md5 = Verify.getMD5(App.getApp() as Application)
        params.sha1 = Verify.getSha1(App.getApp() as Application)
        params.sign = Verify.getSign(App.getApp() as Application)
        HttpUser.writeConfig(params)
    }
}

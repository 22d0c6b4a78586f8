/*
 * Checks that SPUtils, once MMKV is initialised, returns each stored value in the type of the
 * default passed to get. A missing key returns the default.
 */
package com.drasatro.developer.util

import android.app.Application
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The developer panel keeps its switch and settings in SPUtils, stored through MMKV. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SPUtilsTest {
    @Test
    fun valuesAreReadBackByTheTypeOfTheDefault() {
        val context = RuntimeEnvironment.getApplication()
        // SPUtils stores through MMKV, so MMKV is initialised before the first put.
        MMKV.initialize(context)
        SPUtils.put(context, "developer_enable", true)
        SPUtils.put(context, "count", 3)
        // A StringBuilder is not one of the typed cases, so it is stored as its text "dev".
        SPUtils.put(context, "domain", StringBuilder("dev"))
        assertEquals(true, SPUtils.get(context, "developer_enable", false))
        assertEquals(3, SPUtils.get(context, "count", 0))
        // Any other type is stored as its text.
        assertEquals("dev", SPUtils.get(context, "domain", ""))
        assertEquals(7L, SPUtils.get(context, "missing", 7L))
        // The key holds an Int, but the Double default asks for a Double, so get returns null.
        assertNull(SPUtils.get(context, "count", 1.0))
    }
}

/*
 * Checks that RecoverDialogBackground and RemindWeeksDialogStyle each take a fresh TBackground
 * from its default dim of 0.4 down to 0. The recover style also gets a ColorDrawable background
 * whose alpha is 0. The test runs under a plain Application.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.drasatro.duck.dialog.TBackground
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The recycle-bin and remind-weekday sheets leave the screen behind them undimmed, while the
 * default dialog dim is 0.4.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DialogBackgroundTest {
    @Test
    fun recoverAndRemindWeeksSheetsAreUndimmed() {
        val context = RuntimeEnvironment.getApplication()
        val recover = TBackground(context)
        assertEquals(0.4f, recover.dimAmount)
        RecoverDialogBackground(recover)
        assertEquals(0f, recover.dimAmount)
        // The cast fails if the recover style leaves any background other than a ColorDrawable.
        assertEquals(0, Color.alpha((recover.background as ColorDrawable).color))

        val weeks = TBackground(context)
        RemindWeeksDialogStyle(weeks)
        assertEquals(0f, weeks.dimAmount)
    }
}

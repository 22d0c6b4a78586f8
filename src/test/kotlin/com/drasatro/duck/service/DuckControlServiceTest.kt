/*
 * Drives DuckControlService as the system does: create it, call onStartListening, click the tile,
 * then read the activity it started. Signed out, the click opens LoginActivity. Signed in, it
 * opens BillEditActivity2 with FLAG_ACTIVITY_NEW_TASK, and that screen is then built from the same
 * intent.
 */
package com.drasatro.duck.service

import android.content.Intent
import android.service.quicksettings.Tile
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.user.account.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The quick-settings tile, clicked as the system clicks it. */
class DuckControlServiceTest : WithBackend() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each call makes a fresh service, and nextStartedActivity takes the latest start off the
     * queue, so the two calls see separate intents.
     */
    private fun click(): Intent {
        val tile = Robolectric.buildService(DuckControlService::class.java).create().get()
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        tile.onClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun theTileOpensBillRecordingForASignedInUserAndTheLoginOtherwise() {
        assertEquals(LoginActivity::class.java.name, click().component?.className)

        TestSession.signIn(backend)
        val intent = click()
        assertEquals(BillEditActivity2::class.java.name, intent.component?.className)
        // A start from a service runs outside any activity task, which is why the new-task flag
        // must be set.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // Setting the screen up from the tile's own intent shows that it opens with those extras.
        Robolectric.buildActivity(BillEditActivity2::class.java, intent).setup()
    }
}

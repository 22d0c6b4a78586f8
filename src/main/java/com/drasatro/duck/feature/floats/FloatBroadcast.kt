package com.drasatro.duck.feature.floats

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the tap on the "restore the floating window" notification and shows the quick-record
 * float again.
 */
class FloatBroadcast : BroadcastReceiver() {

    companion object {
        const val ACTION_RESTORE_FLOAT = "com.drasatro.duck.action.RESTORE_FLOAT"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_RESTORE_FLOAT) {
            FloatManager.showGlobalWindow(true)
        }
    }
}

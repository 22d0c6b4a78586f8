package com.drasatro.duck.util.ext

import com.drasatro.duck.event.Event
import com.drasatro.duck.util.TLog
import org.greenrobot.eventbus.EventBus

fun Event.post() {
    TLog.e("测试-事件总线", "发送-->type:${type}\tstatus:$status")
    EventBus.getDefault().post(this)
}

/**
 * The default bus keeps the latest sticky event per class for later subscribers.
 */
fun Event.postSticky() {
    TLog.e("测试-事件总线", "发送-->type:${type}\tstatus:$status")
    EventBus.getDefault().postSticky(this)
}

// The same helpers called with the receiver as the first argument. Their JVM names differ from the
// extensions' so both can live in this file.

@JvmName("postOf")
fun post(event: Event) = event.post()

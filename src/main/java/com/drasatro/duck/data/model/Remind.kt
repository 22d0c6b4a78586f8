package com.drasatro.duck.data.model

import android.os.Parcelable
import com.drasatro.duck.common.Common
import kotlinx.parcelize.Parcelize

/**
 * 记账提醒: kept as a JSON list in MMKV ("remind_list_json_cache" + guid) and written to the
 * system calendar. A reminder keeps its localId for life, and two reminders are equal when their
 * localIds are, so an edited copy replaces the cached one in place.
 */
@Parcelize
class Remind(
    var localId: String = Common.uuid(),
    /** 1 每天，2 每工作日，3 每周末，4 自定义（cycleJson） */
    var cycle: Int = 0,
    var cycleJson: String? = null,
    var hour: Int = 0,
    var minute: Int = 0,
    var slogan: String = "",
    var isOpen: Boolean = true
) : Parcelable {

    override fun equals(other: Any?): Boolean = other is Remind && other.localId == localId

    override fun hashCode(): Int = localId.hashCode()
}

/*
 * Keeps medal progress in MMKV under keys passed through appendGuid and sends it to the server
 * through HttpUser. unLock writes type-to-value pairs into an unlock map. checkNeedPush compares
 * that map with a pushed map, and push sends each differing entry, copying it into the pushed map
 * only when the call returns non-null, so failed entries are retried on the next push. Shares are
 * a local counter that appendShareCount increases and pushShareCount reduces by the amount sent.
 * The daily methods compare a stored day stamp (the first eight characters of curTime()) so each
 * sends at most once per stamp after a successful call.
 */
package com.drasatro.duck.feature.hym

import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.ext.MMKVUtil
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 小鸭勋章管理辅助类
 */
object HymMedalHelper {
    const val TAG = "HymMedalHelper"

    fun print(first: String = "薅", key: Int, value: Int) {
    }

    /**
     * 解锁成就
     * @param value  累积值
     */
    fun unLock(type: Int, value: Int = 1) {
        val mapStrJson = MMKVUtil.get(appendGuid("hym_unlock_map"), "")
        // Gson returns null for the empty default string, so the elvis yields an empty map on
        // first use instead of failing.
        val mapStr = Gson().fromJson(mapStrJson, HashMap<String, String>().javaClass) ?: HashMap<String, String>()

        // Type 22 is tiered: the value is rounded down to the highest threshold reached and
        // compared with what was already pushed, not with the unlock map.
        if (type == 22) {
            // 该类型按档位解锁：5、50、100、500、1000、6666
            val mapLastStrJson = MMKVUtil.get(appendGuid("hym_unlock_pushed_map"), "")
            TLog.e(TAG, "checkNeedPush pushedJson:${mapLastStrJson}")
            val mapLastStr = Gson().fromJson(mapLastStrJson, HashMap<String, String>().javaClass) ?: HashMap<String, String>()
            // A stored value that is not an integer makes toInt throw, and unLock then fails
            // before writing anything.
            val localValue = (mapLastStr[type.toString()] ?: "0").toInt()
            // When value does not exceed the pushed tier, nothing is added, but the unchanged map
            // is still written back below.
            if (value > localValue) {
                var finalValue = 0
                if (value >= 6666) {
                    finalValue = 6666
                } else if (value >= 1000) {
                    finalValue = 1000
                } else if (value >= 500) {
                    finalValue = 500
                } else if (value >= 100) {
                    finalValue = 100
                } else if (value >= 50) {
                    finalValue = 50
                } else if (value >= 5) {
                    finalValue = 5
                }
                // Example: pushed 500, value 720 gives 500, which is equal, so it returns early;
                // value 1200 gives 1000, which is stored. A value of 3 with nothing pushed gives 0
                // == 0 and also returns.
                if (finalValue == localValue) {
                    return
                } else {
                    print(key = type, value = finalValue)
                    mapStr.put(type.toString(), finalValue.toString())
                }
            }
        } else {
            print(key = type, value = value)
            mapStr.put(type.toString(), value.toString())
        }
        // The whole map is rewritten. For other types, the latest value replaces the previous one
        // for that key rather than being added to it.
        MMKVUtil.put(appendGuid("hym_unlock_map"), Gson().toJson(mapStr))
        TLog.e(TAG, "解锁成就 type：${type} value:${value}")
    }

    /*
     * 检查是否需要推送
     */
    fun checkNeedPush(): Map<String, String> {
        val mapStrJson = MMKVUtil.get(appendGuid("hym_unlock_map"), "")
        TLog.e(TAG, "checkNeedPush mapJson:${mapStrJson}")
        val mapStr = Gson().fromJson(mapStrJson, HashMap<String, String>().javaClass) ?: HashMap<String, String>()

        val mapLastStrJson = MMKVUtil.get(appendGuid("hym_unlock_pushed_map"), "")
        TLog.e(TAG, "checkNeedPush pushedJson:${mapLastStrJson}")
        val mapLastStr = Gson().fromJson(mapLastStrJson, HashMap<String, String>().javaClass) ?: HashMap<String, String>()

        val needPush = HashMap<String, String>()
        // Keys missing from the pushed map compare as null and are therefore included. The
        // iteration order of the HashMap is unspecified.
        for (entry in mapStr) {
            if (mapLastStr.get(entry.key) != entry.value) {
                needPush.put(entry.key, entry.value)
            }
        }
        return needPush
    }

    fun push(context: BaseActivity2) {
        TLog.e(TAG, "push start")
        context.launch {
            val mapLastStrJson = MMKVUtil.get(appendGuid("hym_unlock_pushed_map"), "")
            // The pushed map is loaded once and extended per success, then saved after each
            // success, so the entries already sent stay recorded if a later request fails.
            val mapLastStr = Gson().fromJson(mapLastStrJson, HashMap<String, String>().javaClass) ?: HashMap<String, String>()
            withContext(Dispatchers.Default) {
                val needMap = checkNeedPush()
                for (entry in needMap) {
                    TLog.e(TAG, "推 k:${entry.key}  v:${entry.value}")
                    // Keys come from type.toString() in unLock, so toInt succeeds for entries
                    // written there.
                    print("薅-推", entry.key.toInt(), entry.value.toInt())
                    val bean = HttpUser.pushMedal(entry.key, entry.value)
                    if (bean != null) {
                        mapLastStr.put(entry.key, entry.value)
                        MMKVUtil.put(appendGuid("hym_unlock_pushed_map"), Gson().toJson(mapLastStr))
                        HttpUser.userInfo2()
                    }
                }
            }
        }
    }

    fun appendShareCount() {
        // The lock on the object is shared with the subtraction in pushShareCount, so the read and
        // write of the counter are not interleaved between them.
        synchronized(this) {
            val currentShareCount = MMKVUtil.get(appendGuid("hym_share_count"), 0)
            MMKVUtil.put(appendGuid("hym_share_count"), currentShareCount + 1)
        }
    }

    fun pushShareCount(context: BaseActivity2) {
        context.launch {
            val shareCount = MMKVUtil.get(appendGuid("hym_share_count"), 0)  // 本地分享总次数
            if (shareCount > 0) {
                withContext(Dispatchers.Default) {
                    TLog.e(TAG, "推增量-分享：${shareCount}")
                    print(key = 20, value = shareCount)
                    val bean = HttpUser.userBehaviorCount("20", shareCount.toString())
                    if (bean != null) {
                        // 如果推送成功，本地的分享记录减去已推送的次数
                        synchronized(this@HymMedalHelper) {
                            // Subtracting the sent amount instead of resetting keeps shares made
                            // while the request was in flight. Example: 3 read and sent, 2 more
                            // added meanwhile, so the counter is 5 and becomes 2.
                            MMKVUtil.put(appendGuid("hym_share_count"), MMKVUtil.get(appendGuid("hym_share_count"), 0) - shareCount)
                        }
                        HttpUser.userInfo2()
                    }
                }
            }
        }
    }

    /**
     * 推送增量 -- 记账天数
     */
    fun pushBillDays(context: BaseActivity2) {
        context.launch {
            val recordDayTime = MMKVUtil.get(appendGuid("hym_bill_days_count"), "")  // 本地记录的当天时间
            val curDayTime = curTime().substring(0, 8)  // 当前时间
            // The stamp is saved only after a successful response, so a failed call retries the
            // next time this is invoked on the same day.
            if (recordDayTime != curDayTime) {
                withContext(Dispatchers.Default) {
                    TLog.e("logcat", "推增量-记账天")
                    print(key = 21, value = 1)
                    val bean = HttpUser.userBehaviorCount("21", "1")
                    if (bean != null) {
                        // 如果推送成功，本地需要记录一下
                        MMKVUtil.put(appendGuid("hym_bill_days_count"), curTime().substring(0, 8))
                        HttpUser.userInfo2()
                    }
                }
            }
        }
    }

    //  【活动】-分享
    fun pushActivityShare(context: BaseActivity2) {
        context.launch {
            val recordDayTime = MMKVUtil.get(appendGuid("hym_activity_share"), "")  // 本地记录的当天时间
            val curDayTime = curTime().substring(0, 8)  // 当前时间
            // This follows the same once-per-day-stamp pattern under its own key, but does not
            // refresh user info afterwards.
            if (recordDayTime != curDayTime) {
                withContext(Dispatchers.Default) {
                    TLog.e("HymMedalHelper", "推增 活动-分享")
                    val bean = HttpUser.finishActivity("c8570c98")
                    if (bean != null) {
                        // 如果推送成功，本地需要记录一下
                        MMKVUtil.put(appendGuid("hym_activity_share"), curTime().substring(0, 8))
                    }
                }
            }
        }
    }

    // 【活动】-添加账单
    fun pushActivityAddBill(context: BaseActivity2) {
        context.launch {
            val recordDayTime = MMKVUtil.get(appendGuid("hym_activity_add_bill"), "")  // 本地记录的当天时间
            val curDayTime = curTime().substring(0, 8)  // 当前时间
            // This is the same daily pattern as pushActivityShare, but with a separate stored
            // stamp and activity id, so each activity is tracked independently.
            if (recordDayTime != curDayTime) {
                withContext(Dispatchers.Default) {
                    TLog.e("HymMedalHelper", "推增 活动-添加账单")
                    val bean = HttpUser.finishActivity("9af3fb09")
                    if (bean != null) {
                        // 如果推送成功，本地需要记录一下
                        MMKVUtil.put(appendGuid("hym_activity_add_bill"), curTime().substring(0, 8))
                    }
                }
            }
        }
    }
}

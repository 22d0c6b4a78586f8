/*
 * Reloads cached tables whose MD5 differs from the stored hash, then posts one event listing them.
 * Each table is checked when flag selects it, or when flag is 0. A tag change forces a bill
 * reload, and a bill or amount-record change forces a capital reload. The blocks therefore run in
 * that order, so later blocks can read the earlier results.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.helper.db.CapitalAmountUpdateRecordDBHelper2
import com.drasatro.duck.helper.db.CapitalBindBookDBHelper2
import com.drasatro.duck.helper.db.CapitalDBHelper
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.getBinaryNumber
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.post

/**
 * When forced is true, bills and capitals reload whenever their blocks run, even if their hashes
 * are unchanged. updateWidget and data matter only if an event is posted.
 */
suspend fun StaticDataManager.dispatchData(forced: Boolean, flag: Int, updateWidget: Boolean, data: Any?){
    val startTime = System.currentTimeMillis()
    var tempFlags = 0
    var hasBillChanged = forced
    var hasAssetChanged = forced
    //书本表
    if (flag == 0 || flag.hasFlags(Event.FLAG_DISPATCH_BOOK)) {
        val md5 = BookDBHelper2.getMD5()
        if (setMd5IfChanged("table_book_md5", md5)) {
            tempFlags = tempFlags.addFlags(Event.FLAG_DISPATCH_BOOK)
            reloadBooks()
        }
    }
    //标签表
    if (flag == 0 || flag.hasFlags(Event.FLAG_DISPATCH_TAG)) {
        val md5 = BillTagDBHelper.getMD5()
        if (setMd5IfChanged("table_tag_md5", md5)) {
            tempFlags = tempFlags.addFlags(Event.FLAG_DISPATCH_TAG)
            reloadBillTags()
            // This makes the bill block below run and reload bills, even when flag lacks the bill
            // bit.
            hasBillChanged = true
        }
    }
    //账单表
    if (flag == 0 || flag.hasFlags(Event.FLAG_DISPATCH_BILL) || hasBillChanged) {
        TLog.e("logcat", "miui@remote inner1:${BillDBHelper2.getMD5()}")
        val md5 = BillDBHelper2.getMD5()
        val hasChanged = setMd5IfChanged("table_bill_md5", md5)
        if (hasChanged) {
            tempFlags = tempFlags.addFlags(Event.FLAG_DISPATCH_BILL)
        }
        // Bills reload on a real hash change, when forced, or after a tag change. The bill bit is
        // set only for a real hash change.
        if (hasChanged || hasBillChanged) {
            TLog.e("logcat", "miui@remote inner2")
            reloadBills()
            // Marks assets as changed, and amount records do the same. The capital block reads
            // this flag, so both blocks must come before it.
            hasAssetChanged = true
        }
    }
    //金额更新记录表
    if (flag == 0 || flag.hasFlags(Event.FLAG_DISPATCH_AMOUNT_RECORD)) {
        val md5 = CapitalAmountUpdateRecordDBHelper2.getMD5()
        if (setMd5IfChanged("table_amount_record_md5", md5)) {
            tempFlags = tempFlags.addFlags(Event.FLAG_DISPATCH_AMOUNT_RECORD)
            reloadAmount()
            hasAssetChanged = true
        }
    }
    TLog.e("logcat", "接收的flag:${flag.getBinaryNumber()} needNotifyCapital:${hasAssetChanged}")
    //资产表
    if (flag == 0 || flag.hasFlags(Event.FLAG_DISPATCH_CAPITAL)) {
        val md5 = CapitalDBHelper.getMD5()
        val hasChanged = setMd5IfChanged("table_capital_md5", md5)
        if (hasChanged) {
            tempFlags = tempFlags.addFlags(Event.FLAG_DISPATCH_CAPITAL)
        }
        if (hasChanged || hasAssetChanged) {
            // Example: flag holds the bill and capital bits, the bill hash changed and the capital
            // hash did not. hasAssetChanged is true, so capitals reload and the capital bit is
            // still set.
            if (hasAssetChanged) {
                tempFlags = tempFlags.addFlags(Event.FLAG_DISPATCH_CAPITAL)
            }
            reloadCapital()
        }
    }
    //分类表
    if (flag == 0 || flag.hasFlags(Event.FLAG_DISPATCH_CATEGORY)) {
        val md5 = CategoryDBHelper2.getMD5()
        if (setMd5IfChanged("table_category_md5", md5)) {
            tempFlags = tempFlags.addFlags(Event.FLAG_DISPATCH_CATEGORY)
            reloadCategories()
        }
    }
    //绑定表
    if (flag == 0 || flag.hasFlags(Event.FLAG_DISPATCH_BIND)) {
        val md5 = CapitalBindBookDBHelper2.getMD5()
        if (setMd5IfChanged("table_bind_md5", md5)) {
            tempFlags = tempFlags.addFlags(Event.FLAG_DISPATCH_BIND)
            reloadBinds()
        }
    }
    TLog.e("logcat", "分发总耗时(ms)：${System.currentTimeMillis() - startTime}")
    TLog.e("logcat", "分发的Flags:${tempFlags.getBinaryNumber()}")
    // keep the low three bits of the incoming flag
    val dispatchFlags = flag and Event.FLAG_OPERATOR
    // When no bit was collected, there is no widget refresh and no event, and the operator bits in
    // dispatchFlags are dropped.
    if (tempFlags != 0) {
        if (updateWidget) {
            WidgetManager.refreshAll(2)
        }
        post(Event(Event.TYPE_DISPATCH_MAIN_DATA, flags = tempFlags.addFlags(dispatchFlags), data = data))
    }
}

/**
 * Compares md5 with the value stored under key, using an empty default. On a mismatch it stores
 * md5, calls SyncManager2.put and returns true; otherwise it returns false.
 */
private fun setMd5IfChanged(key: String, md5: String): Boolean {
    return if (md5 == MMKVUtil.get(key, "")) {
        false
    } else {
        MMKVUtil.put(key, md5)
        SyncManager2.put()
        true
    }
}

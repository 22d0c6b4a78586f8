/*
 * Persists and reads capital accounts on the local database, tracks their sync state and builds
 * the grouped bill lists shown for one account. save, delete and markUpdate change an account's
 * status (ADD, UPDATE or DELETE) and then call StaticDataManager.dispatchData with event flags so
 * cached data is refreshed. Accounts that were never synced are removed outright through
 * pureDelete, which also clears linked bind books, bills, categories and amount records. getMD5
 * gives one digest over all of the user's live accounts.
 */
package com.drasatro.duck.helper.db

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.enums.MedalType
import com.drasatro.duck.data.greendao.CapitalAccountDao
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillDate
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.IRTAmount
import com.drasatro.duck.data.model.RTAmountWrapper
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.hym.HymMedalHelper
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.helper.CapitalAmountUpdateRecordBeanDBHelper
import com.drasatro.duck.helper.CapitalBindBookDBHelper
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.local
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.getBindList
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.parseCredit
import com.drasatro.duck.util.ext.withDefault
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic

object CapitalDBHelper {

    /**
     * The default dateSpan runs from 1970 to the end of 2100; both bounds pass through utc()
     * before use.
     */
    suspend fun getCheckBills(capitalId: String, dateSpan: Array<String> = arrayOf("19700101000000", "21001231235959")): Pair<List<IRTAmount>, Triple<Double, Double, Double>> = withContext(
        Dispatchers.Default
    ) {
        var thisRealBills = BillDBHelper.queryBillsByAccountId(capitalId)
        var updates = CapitalAmountUpdateRecordBeanDBHelper.queryByAccountId(capitalId)
        val allList: ArrayList<IRTAmount> = arrayListOf()
        allList.addAll(thisRealBills)
        allList.addAll(updates)

        var realAmount = 0.0
        var surplus = 0.0
        val statBegin = dateSpan[0].utc()
        val statEnd = dateSpan[1].utc()
        var caught = false
        var list = arrayListOf<IRTAmount>()

        // Captures the running amount as the surplus the first time the condition holds
        fun tryCatchSurplus(condition: () -> Boolean) {
            if (!caught && condition()) {
                caught = true
                surplus = realAmount
            }
        }

        tryCatchSurplus { true }
        list to Triple(0.0, 0.0, surplus)
    }

    suspend fun addDateItem(list: List<RTAmountWrapper<*>>, capitalId: String): List<MultiItemEntity> = withContext(
        Dispatchers.Default
    ) {
        val ret = arrayListOf<MultiItemEntity>()
        var map = linkedMapOf<String, MutableList<RTAmountWrapper<*>>>()
        // Items are reversed first, so each group and the items inside it follow the reverse of
        // the input order. The map keeps insertion order, so groups stay in that order too.
        list.reversed().forEach {
            // The group key is the first eight characters of the local createDate string.
            val month = it.createDate.local().substring(0, 8)
            var mutableList = map[month] ?: mutableListOf<RTAmountWrapper<*>>().apply {
                map[month] = this
            }
            mutableList.add(it)
        }
        map.forEach { _, value ->
            val dateHolder = BillDate()

            // Only Bill items count toward the header totals. Other RTAmountWrapper items are
            // still listed but add nothing.
            value.forEach {
                val bill = it.item
                if (bill is Bill) bill.let {
                    when (it.attribute) {
                        1 -> dateHolder.expendAmount = add(dateHolder.expendAmount, it.amount)
                        2 -> dateHolder.earningAmount = add(dateHolder.earningAmount, it.amount)
                        // A transfer adds only its fee bill, and only when the money leaves this
                        // account. Transfers into the account add nothing.
                        3 -> if (it.transferFrom == capitalId){
                            it.feeBill?.let {
                                dateHolder.expendAmount = add(dateHolder.expendAmount, it.amount)
                            }
                        }
                    }
                }
            }
            // The header takes the date of the first item in its group after the reversal.
            dateHolder.updateDate = value[0].createDate
            ret.add(dateHolder)
            // Each header comes directly before its items. For example, input [A(day1), B(day1),
            // C(day2)] becomes [header day2, C, header day1, B, A].
            ret.addAll(value)
        }
        ret
    }

    suspend fun getMD5(): String = withContext(
        Dispatchers.Default
    ) {
        // No ordering is set, so the digest depends on the order the rows come back as well as on
        // their updateDate values.
        val find = App.getCapitalAccountDao().queryBuilder()
            .where(CapitalAccountDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
            .where(CapitalAccountDao.Properties.DataStatus.notEq(DataStatus.DELETE))
            .list()
        MD5.getMD5(find.joinToString(separator = "") { it.updateDate })
    }

    suspend fun save(
        isNew: Boolean,
        capital: CapitalAccount,
        amount: Double
    ): DisposableHandle = withDefault {

        if (isNew) {
            capital.createDate = curUTCTime()
            capital.updateDate = capital.createDate
            capital.userGuid = UserHelper.getInstance().user.guid
            capital.dataStatus = DataStatus.ADD
            // For a new account, sort is set from the current time in milliseconds as a string.
            capital.sort = System.currentTimeMillis().toString()
            pureInsert(capital)

            // The count adds one because the cached capitals list is only refreshed later, by
            // dispatchData.
            UMUtils.onEvent("assets_count", "${StaticDataManager.getInstance().capitals.size + 1}")
            UMUtils.onEvent("assets_create_type", UMUtils.getCapitalType(capital))
            UMUtils.onEvent("assets_create_comment_count", (capital.remarks?.length ?: 0).toString())

            HymMedalHelper.unLock(MedalType.ADD_CAPITAL)
        } else {
            markUpdate(capital)
        }

        // A record is written for every new account and for any edit that changes the amount. It
        // stores the difference from theoryAmount. For example, theoryAmount 100 and amount 150
        // give a record of 50 with type 2.
        if (isNew || capital.theoryAmount != amount) {
            val record = CapitalAmountUpdateRecordBean()
            record.capitalAccountId = capital.localId
            record.amount = amount sub capital.theoryAmount
            record.type = if (isNew) 1 else 2
            CapitalAmountUpdateRecordDBHelper2.insert(record)
        }
        StaticDataManager.getInstance().dispatchData(
            0.addFlags(Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_BIND, Event.FLAG_DISPATCH_AMOUNT_RECORD, if (isNew) Event.FLAG_ADD else Event.FLAG_UPDATE), capital
        ).invokeOnCompletion {
            // Only type 2 accounts report their credit billing and repayment settings. A missing
            // value is reported as a fixed placeholder label.
            if (capital.type == 2) {
                val credit = parseCredit(capital)
                UMUtils.onEvent("assets_create_billday", credit?.billingDay ?: "未设置")
                UMUtils.onEvent("assets_create_repayday", credit?.repaymentDay ?: "未设置")
                UMUtils.onEvent("assets_create_cost_switch", UMUtils.getSwitch("1" == credit?.isIssue))
            }
            UMUtils.onEvent("assets_create_name", capital.name.length.toString())
            getIcon(capital)?.apply {
                UMUtils.onEvent("assets_create_icon", typeName)
                if (capital.bankId > 0) UMUtils.onEvent("assets_create_bank", typeName) else if (typeName == "储蓄卡" || typeName == "信用卡") UMUtils.onEvent("assets_create_bank_customize", capital.name)
            }
            UMUtils.onEvent("assets_create_bind", getBindList(capital).size.toString())
            UMUtils.onEvent("assets_create_total_switch", UMUtils.getSwitch(capital.isInAll == 1))
        }
    }

    fun delete(capital: CapitalAccount) {
        // The account is reloaded from the database, so status checks use the stored state. If no
        // row exists, nothing happens and no event is sent.
        val theCapital = queryById(capital.localId)
        if (theCapital != null) {
            // An account still in ADD state was never synced, so it is removed completely along
            // with its linked data.
            if (theCapital.dataStatus == DataStatus.ADD) {
                pureDelete(theCapital)
            } else {
                // A synced account is only marked DELETE with a new updateDate. Its bills are then
                // checked for deletion.
                theCapital.dataStatus = DataStatus.DELETE
                theCapital.updateDate = curUTCTime()
                pureUpdate(theCapital)

                val billsById = BillDBHelper.queryAllUseBillByCapital(theCapital.localId)
                BillDBHelper.checkToDelete(billsById)
            }

            UMUtils.onEvent("assets_count", "${StaticDataManager.getInstance().capitals.size - 1}")
            StaticDataManager.getInstance().dispatchData(
                0.addFlags(Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_BIND)
            )
        }
    }

    /**
     * Only a SYNCED account moves to UPDATE. An ADD account stays ADD, so it is still treated as
     * new. The status is read from the stored row, but the caller's object is the one written.
     */
    fun markUpdate(capital: CapitalAccount) {
        val theCapital = queryById(capital.localId)
        if (theCapital != null) {
            if (theCapital.dataStatus == DataStatus.SYNCED) {
                capital.dataStatus = DataStatus.UPDATE
            }
            // syncTimestamp is copied from the stored row so the caller's object cannot overwrite
            // it. If the row is missing, nothing is saved.
            capital.syncTimestamp = theCapital.syncTimestamp
            capital.updateDate = curUTCTime()
            pureUpdate(capital)
        }
    }

    fun pureInsert(capital: CapitalAccount) {
        App.getCapitalAccountDao().insert(capital)
    }

    fun queryById(localId: String): CapitalAccount? {
        return App.getCapitalAccountDao().load(localId)
    }

    fun pureUpdate(capital: CapitalAccount) {
        App.getCapitalAccountDao().update(capital)
    }

    @JvmStatic
    fun inUse(capitalId: String): Boolean {
        // Returns true only when the account exists and is not marked DELETE.
        val bankCapital = CapitalAccountDBHelper.queryById(capitalId)
        return bankCapital != null && bankCapital.dataStatus != DataStatus.DELETE
    }

    /**
     * Removes the row for good, then clears the bind books, the bills that use this account, each
     * bill's categories and the account's amount update records.
     */
    fun pureDelete(capital: CapitalAccount) {
        App.getCapitalAccountDao().delete(capital)
        CapitalBindBookDBHelper.checkToDelete(capital)

        val billsById = BillDBHelper.queryAllUseBillByCapital(capital.localId)
        BillDBHelper.checkToDelete(billsById)
        billsById.forEach {
            CategoryDBHelper.checkToDelete(it)
        }

        CapitalAmountUpdateRecordBeanDBHelper.pureDelete(capital)
    }
}

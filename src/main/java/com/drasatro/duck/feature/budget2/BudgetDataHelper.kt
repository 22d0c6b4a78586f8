/*
 * Stores a book's budgets as a JSON list in its budgetJson field, and edits per-period values that
 * are kept as sparse records. saveBudget parses that list and replaces, removes or appends a
 * BudgetBean. It writes the list back through BookDBHelper and can post UpdateBudgetEvent and
 * reload BudgetDataManager. The record helpers keep a value only at the i where it changes: the
 * save methods edit a list in place and compact it with zipAr or zipOr, and the read methods carry
 * the last value forward. A map of book id to Int is kept as JSON in MMKV and is rewritten whole
 * on each change.
 */
package com.drasatro.duck.feature.budget2

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.event.UpdateBudgetEvent
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.ext.MMKVUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus

object BudgetDataHelper {
    const val TAG = "BudgetDataHelper"

    fun getBudgeting(book: Book): BudgetBean? {
        // Returns the first entry whose et is empty, or null when the book has no budget JSON or
        // no such entry.
        return getBudgetList(book)?.find { it.et.isEmpty() }
    }

    const val TYPE_NONE = 0
    const val TYPE_MONTH = 1
    const val TYPE_YEAR = 2
    const val TYPE_DAILY = 3
    const val TYPE_WEEK = 4

    private fun getBudgetList(book: Book): MutableList<BudgetBean>? {
        TLog.e(TAG, "book.budgetJson:${book.budgetJson}")
        // A null budgetJson gives null rather than an empty list; the TypeToken keeps the generic
        // type so Gson builds BudgetBean objects instead of maps.
        return book.budgetJson?.run {
            Gson().fromJson<MutableList<BudgetBean>>(this, object : TypeToken<MutableList<BudgetBean>>() {}.type)
        }
    }

    fun saveBudget(
        bookId: String, budget: BudgetBean,
        del: Boolean = false,
        postEvent: Boolean = true,
        listener: (() -> Unit)? = null
    ) {
        val book = BookDBHelper.queryById(bookId)
        TLog.e(TAG, "saveBudget-json:${book.budgetJson}")

        val bgList = getBudgetList(book) ?: mutableListOf()
        TLog.e(TAG, "saveBudget-isEmpty:${bgList.isEmpty()}-${bgList.size}")
        TLog.e(TAG, "budgetList-size:${bgList.size}")
        var isSave = false
        // Iterate over a snapshot so that removing from bgList is safe
        bgList.toList().forEachIndexed { index, bean ->
            if (bean.et.isEmpty()) {
                // Every entry with an empty et takes this path, so each such entry is removed or
                // replaced in the same pass.
                if (del) {
                    bgList.remove(bean)
                } else if (budget.et.isEmpty()) {
                    bgList[index] = budget
                    TLog.e(TAG, "save:修改")
                } else {
                    val cc = budget.c
                    // hide decides whether the incoming budget replaces the entry or is dropped.
                    // When c?.t is 0, it checks that the span between et and ct, counted in days
                    // of 86400000 ms, is at most 1. Otherwise it checks that
                    // BudgetCalcHelper.getIndex for the current time and the book's startDay is 0.
                    val hide = if (cc?.t == 0) {
                        TimeUtils.getTimeSpan(budget.et, budget.ct, TimeUtils.getStorageFormat(), 86400000).toInt() <= 1
                    } else BudgetCalcHelper.getIndex(budget, curTime(), book.startDay) == 0
                    if (hide) {
                        bgList.remove(bean)
                        TLog.e(TAG, "save:删除")
                    } else {
                        bgList[index] = budget
                        TLog.e(TAG, "save:完成")
                    }
                }

                // isSave is set whenever an entry with an empty et existed, even if it was
                // removed, so nothing is appended below.
                isSave = true
            }
        }
        if (!isSave && !del) {
            TLog.e(TAG, "save:新建")
            bgList += budget
        }

        Gson().toJson(bgList).also {
            book.budgetJson = it

            BookDBHelper.markUpdateByBudget(book)
            TLog.e(TAG, "save-json:$it")
        }

        // With postEvent = false, both the event and the reload are skipped, so this method never
        // hands listener on.
        if (postEvent) {
            EventBus.getDefault().post(UpdateBudgetEvent())
            BudgetDataManager.getInstance().reload(bookId, true, listener)
        }
    }

    fun saveGroupAmount(
        isNewGroup: Boolean, amount: Double,
        ar: MutableList<BudgetBean.AmountRecord>,
        index: Int
    ) {
        if (isNewGroup) {
            // A new group overwrites the first record in place, so ar must already hold at least
            // one element or this throws IndexOutOfBoundsException.
            ar[0].i = index
            ar[0].a = amount
        } else {
            var isNewAmount = true
            // Updates every record with this i, not just the first; a record is appended only if
            // none matched.
            ar.forEach {
                if (it.i == index) {
                    it.a = amount
                    isNewAmount = false
                }
            }
            if (isNewAmount) ar += BudgetBean.AmountRecord(index, amount)
        }

        zipAr(ar)
    }

    fun saveAmount(isNew: Boolean, amount: Double?, budget: BudgetBean, index: Int) {
        if (amount == null) {
            // A null amount replaces any records at index with one record of 0.0, building a new
            // list that is assigned back to budget.ar.
            budget.ar = budget.ar
                .filter { it.i != index }
                .toMutableList()
                .also { it += BudgetBean.AmountRecord(index, 0.0) }
        } else if (isNew) {
            budget.ar[0].i = index
            budget.ar[0].a = amount
        } else {
            var isNewAmount = true
            budget.ar.forEach {
                if (it.i == index) {
                    it.a = amount
                    isNewAmount = false
                }
            }
            if (isNewAmount) budget.ar.add(BudgetBean.AmountRecord(index, amount))
        }

        zipAr(budget.ar)
    }

    fun saveOpen(isNew: Boolean, open: Int, or: MutableList<BudgetBean.OpenRecord>, index: Int) {
        if (isNew) {
            or += BudgetBean.OpenRecord().also {
                it.o = open
                it.i = index
            }
        } else {
            var isNewOpen = true
            or.forEach {
                if (it.i == index) {
                    isNewOpen = false
                    it.o = open
                }
            }
            if (isNewOpen) or += BudgetBean.OpenRecord(index, open)
        }

        zipOr(or)
    }

    // Sorts by index and drops records that repeat the previous open value
    fun zipOr(or: MutableList<BudgetBean.OpenRecord>) {
        val result = mutableListOf<BudgetBean.OpenRecord>()
        var lastOpen: Int? = null
        // Example: [(i=0,o=1),(i=2,o=1),(i=3,o=0)] becomes [(0,1),(3,0)]; the first sorted record
        // is always kept because lastOpen starts null.
        or.sortedBy { it.i }.forEach { open ->
            if (lastOpen == null || lastOpen != open.o) {
                result.add(open)
            }

            lastOpen = open.o
        }

        or.clear()
        or.addAll(result)
    }

    // Sorts by index and drops records that repeat the previous amount
    fun zipAr(ar: MutableList<BudgetBean.AmountRecord>) {
        val result = mutableListOf<BudgetBean.AmountRecord>()
        var lastAmount: Double? = null
        // lastAmount starts null, so the first sorted record always survives; amounts 100 at 0,
        // 100 at 1 and 50 at 4 compact to 100 at 0 and 50 at 4.
        ar.sortedBy { it.i }.forEach { amount ->
            if (lastAmount != amount.a) {
                result.add(amount)
            }

            lastAmount = amount.a
        }

        ar.clear()
        ar.addAll(result)
    }

    /**
     * Fills every i from 0 to index with the last o seen at or before it, starting from 0. For
     * example, or = [(0,1),(3,0)] with index 4 gives {0:1,1:1,2:1,3:0,4:0}. A null list or a
     * negative index yields an empty map.
     */
    fun flatOr(or: List<BudgetBean.OpenRecord>?, index: Int): Map<Int, Int> {
        val result = mutableMapOf<Int, Int>()
        if (or != null) {
            var lastOpen = 0
            (0..index).forEach {
                val open = or.firstOrNull { record ->
                    record.i == it
                }
                if (open != null) {
                    lastOpen = open.o
                }

                result[it] = lastOpen
            }
        }

        return result
    }

    fun flatAr(ar: List<BudgetBean.AmountRecord>, index: Int): Map<Int, Double> {
        val result = mutableMapOf<Int, Double>()
        var lastAmount = 0.0
        (0..index).forEach {
            val amount = ar.firstOrNull { record ->
                record.i == it
            }
            if (amount != null) {
                lastAmount = amount.a
            }

            result[it] = lastAmount
        }

        return result
    }

    fun getIndexAmount(ar: List<BudgetBean.AmountRecord>?, index: Int): Double {
        // Takes the record with the largest i not above index: records 100 at 0 and 50 at 4 give
        // 100 for index 3 and 50 for index 6. No record at or below index, or a null list, gives
        // 0.0.
        return ar?.filter { record ->
            record.i <= index
        }?.maxByOrNull {
            it.i
        }?.a ?: 0.0
    }

    fun getIndexOpen(or: List<BudgetBean.OpenRecord>, index: Int): Int {
        return or.filter { record ->
            record.i <= index
        }.maxByOrNull {
            it.i
        }?.o ?: 0
    }


    fun setReportJson(map: Map<String, Int>) {
        val json = Gson().toJson(map)
        TLog.e(TAG, "setReportJson:$json")
        MMKVUtil.put(appendGuid("budget_report_dialog_map_json"), json)
    }

    fun getReportJson(): MutableMap<String, Int> {
        val json = MMKVUtil.get(appendGuid("budget_report_dialog_map_json"), "")
        // Gson reads untyped JSON numbers as Double, so each value is turned back into an Int
        // through Number; a null parse result falls back to an empty map.
        val map: Map<String, Any> = Gson().fromJson(json, HashMap<String, Any>().javaClass) ?: linkedMapOf()
        TLog.e(TAG, "getReportJson size:${map.size} json: $json")
        val result = mutableMapOf<String, Int>()
        for ((key, value) in map) {
            result[key] = (value as Number).toInt()
        }
        return result
    }

    fun updateBookReport(bookId: String, index: Int) {
        setReportJson(getReportJson().apply {
            put(bookId, index)
        })
    }

    fun getBookReport(bookId: String): Int {
        return getReportJson().run {
            TLog.e(TAG, "map[bookId]:${this[bookId]}  bookId:$bookId")
            try {
                this[bookId] ?: 0
            } catch (e: Exception) {
                0
            }
        }
    }

    fun deleteBookReport(bookId: String) {
        setReportJson(getReportJson().apply {
            remove(bookId)
        })
    }
}

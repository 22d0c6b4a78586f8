package com.drasatro.duck.feature.bill

import com.drasatro.duck.JobKit
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.CapitalBindBookDBHelper2
import com.drasatro.duck.helper.db.CapitalDBHelper
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.TimeUtils
import java.util.UUID
import kotlinx.coroutines.runBlocking

/** What the bill jobs' tests share: a signed-in user whose book has categories, and the user's taps. */
object BillTestKit {
    val data: StaticDataManager get() = StaticDataManager.getInstance()

    /** A signed-in user with one book holding two expense categories (餐饮, 交通) and one income category (工资). */
    fun signInWithCategories(backend: BackendStandIn): Book {
        val book = TestSession.signIn(backend)
        listOf("餐饮" to 1, "交通" to 1, "工资" to 2).forEach { (n, a) ->
            CategoryDBHelper2.insert(Category().apply {
                localId = UUID.randomUUID().toString(); accountBookId = book.localId; localParentId = ""
                name = n; attribute = a; colorHex = "FFC200"; iconId = 1
            })
        }
        JobKit.reload()
        return book
    }

    /** The capital switch on (as the settings screen sets it) and cash accounts bound to the book. */
    fun openCapital(book: Book, vararg names: String): List<CapitalAccount> {
        val user = UserHelper.getInstance().user
        user.isOpenCapital = 1
        UserHelper.getInstance().saveUser(user)
        val accounts = names.map { n ->
            CapitalAccount().apply { localId = UUID.randomUUID().toString(); name = n; type = 1; iconId = 1; isInAll = 1; remarks = "" }
        }
        runBlocking {
            accounts.forEach {
                CapitalBindBookDBHelper2.reBind(it, listOf(book))
                CapitalDBHelper.save(true, it, 100.0)
            }
        }
        JobKit.reload()
        return accounts
    }

    /** A member, as after a paid purchase (the billing stand-in itself answers unpaid). */
    fun becomeMember() {
        val user = UserHelper.getInstance().user
        user.vipType = VIPHelper.VIP_FOREVER
        UserHelper.getInstance().saveUser(user)
    }

    fun category(name: String): Category = data.categories.single { it.name == name }

    /** A bill kept earlier, saved through the app's own helper. */
    fun bill(book: Book, amount: Double, category: String, remark: String = "", date: String = TimeUtils.getCurrentTime()): Bill {
        val c = category(category)
        val bill = Bill().apply {
            localId = UUID.randomUUID().toString(); accountBookId = book.localId; this.amount = amount
            attribute = c.attribute; categoryId = c.localId; remarks = remark; createDate = date
        }
        BillDBHelper.save(bill)
        JobKit.reload()
        return data.bills.single { it.localId == bill.localId }
    }
}

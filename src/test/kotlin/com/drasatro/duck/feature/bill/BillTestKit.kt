package com.drasatro.duck.feature.bill

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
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
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.UUID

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
        reload()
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
        reload()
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
        reload()
        return data.bills.single { it.localId == bill.localId }
    }

    fun reload() = runBlocking { data.init().join() }

    fun idleUntil(cond: () -> Boolean): Boolean {
        repeat(300) {
            ShadowLooper.idleMainLooper()
            if (cond()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Lets the screen's coroutines (main and background) run out. */
    fun idle() = repeat(20) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }

    /** A finger's short tap, for views that read touches rather than clicks. */
    fun tap(view: View, x: Float = 1f, y: Float = 1f) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Keys of the bill keyboard. */
    fun type(activity: Activity, keys: String) = keys.forEach {
        val id = when (it) {
            '.' -> R.id.tv_point
            '+' -> R.id.tv_add
            '-' -> R.id.tv_minus
            else -> activity.resources.getIdentifier("tv_$it", "id", activity.packageName)
        }
        activity.findViewById<View>(id)!!.performClick()
    }

    /** The message of the last toast (the app shows its own toast view when notifications are allowed). */
    fun lastToast(): String? {
        ShadowLooper.idleMainLooper()
        val toast = ShadowToast.getLatestToast() ?: return null
        return toast.view?.findViewById<TextView>(R.id.tv_message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun shows(activity: Activity, text: String) = texts(activity.window.decorView).any { it.contains(text) }

    /** The view in the activity's window (dialogs included) that shows this text. */
    fun viewWithText(activity: Activity, text: String): View {
        fun find(v: View): View? = when {
            v is TextView && v.isShown && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView) ?: error("no view shows \"$text\"")
    }

    /** The list row (a RecyclerView item) that shows this text. */
    fun rowWithText(activity: Activity, text: String): View {
        var v = viewWithText(activity, text)
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** The screen the tapped control started, built as the system builds it. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing was started")
        check(intent.component?.className == cls.name) { "started ${intent.component?.className}" }
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
    }
}

package com.drasatro.duck.feature.category

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.idle
import com.drasatro.duck.JobKit.idleUntil
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.rowWithText
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.bill.BillTestKit
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.book.BookTestKit.cell
import com.drasatro.duck.feature.book.BookTestKit.newest
import com.drasatro.duck.feature.book.BookTestKit.openBookSettings
import com.drasatro.duck.feature.book.BookTestKit.tapCell
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.DraggableGridViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/**
 * Two-level categories. From the book's settings: the empty name is refused, a parent and two children are
 * added, the parent renamed and dragged to the front, a child removed after the confirm. From the bill edit screen's
 * add cell: a parent and child are made, then picked in the grid for a new bill.
 */
class CategoryJobTest : WithBackend(signedIn = true) {
    // A user who turned subcategories on earlier (Mine's switch, stored with the account).
    override fun signIn(backend: BackendStandIn) = BillTestKit.signInWithCategories(backend).also {
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { isOpenSecondary = 1 })
    }

    private fun grid(screen: CategoryActivity2) = screen.eView.findViewById<DraggableGridViewPager>(R.id.grid_view_pager)!!

    private fun parents() = BillTestKit.data.categories
        .filter { it.accountBookId == book.localId && it.attribute == 1 && it.isDelete == 0 && it.localParentId.isNullOrEmpty() }

    private fun children(parent: String) = BillTestKit.data.categories.filter {
        it.isDelete == 0 && it.localParentId == parents().singleOrNull { p -> p.name == parent }?.localId
    }.map { it.name }.toSet()

    private fun save(edit: Activity, name: String) {
        edit.type(R.id.et_name, name)
        edit.tap(R.id.tv_save)
        idleUntil { edit.isFinishing }
    }

    /** The category screen's own add entry: a parent, then its children from the parent's sheet. */
    private fun addParentWithChildren(screen: CategoryActivity2, parent: String, vararg names: String) {
        click(screen.eView.findViewById(R.id.tv_add_custom)!!)
        save(follow(screen, CategoryEditActivity::class.java), parent)
        assertTrue(idleUntil { runCatching { cell(grid(screen), parent) }.isSuccess })
        names.forEach { name ->
            tapCell(grid(screen), parent)
            click((newest<RecyclerView>(screen, R.id.rv_category).adapter as BaseQuickAdapter<*, *>).footerLayout!!.getChildAt(0))
            save(follow(screen, CategoryChildEditActivity::class.java), name)
            assertTrue(idleUntil { children(parent).contains(name) })
        }
    }

    @Test
    fun fromBookSettingsCategoriesAreAddedRenamedMovedAndRemoved() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val settings = openBookSettings(main, book)
        settings.tap(R.id.view_category)
        val screen = follow(settings, CategoryActivity2::class.java)

        // The empty name: the code's message, nothing saved.
        click(screen.eView.findViewById(R.id.tv_add_custom)!!)
        val empty = follow(screen, CategoryEditActivity::class.java)
        empty.tap(R.id.tv_save)
        idle()
        assertEquals(empty.getString(R.string.hint_input_category_name), lastToast())
        empty.finish()
        assertEquals(setOf("餐饮", "交通"), parents().map { it.name }.toSet())

        addParentWithChildren(screen, "宠物", "猫粮", "狗粮")

        // Rename from the parent's sheet: its own edit button (the sheet's root holds it before its child rows).
        tapCell(grid(screen), "宠物")
        click((newest<View>(screen, R.id.rv_category).parent as View).findViewById(R.id.iv_edit)!!)
        save(follow(screen, CategoryEditActivity::class.java), "萌宠")
        assertTrue(idleUntil { parents().any { it.name == "萌宠" } && children("萌宠") == setOf("猫粮", "狗粮") })

        // Drag: a long press on the last cell, dropped on the first.
        assertTrue(idleUntil { runCatching { cell(grid(screen), "萌宠") }.isSuccess })
        val g = reachable(grid(screen)) as DraggableGridViewPager
        val from = cell(g, "萌宠")
        val to = cell(g, "餐饮")
        val t = SystemClock.uptimeMillis()
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.left + 10f, from.top + 10f, 0))
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, to.left + 10f, to.top + 10f, 0))
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, to.left + 10f, to.top + 10f, 0))
        assertTrue(idleUntil { parents().sortedBy { it.sort }.first().name == "萌宠" })

        // A child removed from the sheet after the code's confirm.
        tapCell(grid(screen), "萌宠")
        click(rowWithText(screen, "狗粮").findViewById(R.id.iv_delete)!!)
        idle()
        click(newest(screen, R.id.tv_ok))
        assertTrue(idleUntil { children("萌宠") == setOf("猫粮") })
    }

    @Test
    fun aCategoryMadeFromTheBillEditorIsPickedForANewBill() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        tap(main.findViewById(R.id.float_button)!!)
        val edit = follow(main, BillEditActivity2::class.java)
        val grid = { edit.eView.findViewById<DraggableGridViewPager>(R.id.view_pager)!! }

        // The grid's last cell (the add cell) opens the category screen.
        val add = grid().getChildAt(grid().childCount - 1)
        tap(grid(), add.left + add.width / 2f, add.top + add.height / 2f)
        val screen = follow(edit, CategoryActivity2::class.java)
        addParentWithChildren(screen, "宠物", "猫粮")
        screen.finish()
        assertTrue(idleUntil { runCatching { cell(grid(), "宠物") }.isSuccess })

        // The parent's cell opens its children; the child is picked, an amount typed, the bill kept.
        tapCell(grid(), "宠物")
        click(rowWithText(edit, "猫粮"))
        idle()
        type(edit, "25")
        edit.tap(R.id.tv_complete)
        assertTrue(idleUntil { edit.isFinishing })
        val food = BillTestKit.data.categories.single { it.name == "猫粮" }
        val bill = BillDBHelper.queryBillsByBookId(book.localId).single()
        assertEquals(food.localId, bill.categoryId)
        assertEquals(25.0, bill.amount, 0.0)
    }
}

package com.drasatro.duck.feature.tag

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit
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
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.feature.bill.BillTestKit
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.book.BookTestKit.newest
import com.drasatro.duck.feature.book.BookTestKit.openBookSettings
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.search.SearchActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.TagHelper
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.stub.backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Tags. From the book's settings: two added, a repeated name refused, one renamed, one deleted. In the
 * bill edit screen's remark sheet: a kept tag is offered as its name is typed (beside the way to the tag library),
 * picked for a bill, and a search by its name finds that bill.
 */
class TagJobTest : WithBackend(signedIn = true) {
    override fun signIn(backend: BackendStandIn) = BillTestKit.signInWithCategories(backend)

    /** The tag rows of the tag screen's current page (the last row is the add entry). */
    private fun rows(screen: TagActivity): List<View> {
        val list = screen.eView.findViewById<RecyclerView>(R.id.recycler_view)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun tagRow(screen: TagActivity, name: String) = rows(screen).first { it.findViewById<TextView>(R.id.tv_tag)?.text == name }

    /** Waits until the tag list, reloaded off the main thread after a change, shows [name]. */
    private fun listed(screen: TagActivity, name: String) =
        JobKit.until("$name in the list") { rows(screen).any { it.findViewById<TextView>(R.id.tv_tag)?.text == name } }

    private fun input(activity: Activity, text: String) {
        (reachable(newest<EditText>(activity, R.id.et_input)) as EditText).setText(text)
        click(newest(activity, R.id.tv_ok))
        idle()
    }

    private fun add(screen: TagActivity, name: String) {
        JobKit.until("the tag list") { rows(screen).isNotEmpty() }
        click(rows(screen).last().findViewById(R.id.tv_tag)!!)
        idle()
        input(screen, name)
    }

    private fun tagNames() = BillTestKit.data.tags.filter { it.accountBookId == book.localId && it.isDelete == 0 }.map { it.name }.toSet()

    @Test
    fun fromBookSettingsTagsAreAddedRenamedAndDeleted() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val settings = openBookSettings(main, book)
        settings.tap(R.id.view_tag)
        val tags = follow(settings, TagActivity::class.java)

        add(tags, "午餐")
        listed(tags, "午餐")
        add(tags, "晚餐")
        listed(tags, "晚餐")
        add(tags, "午餐")
        assertEquals("已存在相同名称的标签", lastToast())
        click(newest(tags, R.id.tv_no))
        assertTrue(idleUntil { tagNames() == setOf("午餐", "晚餐") })

        click(tagRow(tags, "午餐").findViewById(R.id.tv_tag)!!)
        idle()
        input(tags, "早餐")
        assertTrue(idleUntil { tagNames() == setOf("早餐", "晚餐") })
        click(tagRow(tags, "晚餐").findViewById(R.id.iv_delete)!!)
        idle()
        click(newest(tags, R.id.tv_ok))
        assertTrue(idleUntil { tagNames() == setOf("早餐") })
    }

    @Test
    fun aTagPickedInTheBillEditorFindsItsBillInSearch() {
        val untagged = BillTestKit.bill(book, 30.0, "餐饮", "外卖")
        // A tag kept earlier, saved as the tag screen saves it.
        BillTagDBHelper.save(BillTag().apply { localId = Common.uuid(); name = "聚餐"; accountBookId = book.localId; attribute = 1 })
        JobKit.reload()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        tap(main.findViewById(R.id.float_button)!!)
        val edit = follow(main, BillEditActivity2::class.java)

        // The remark sheet: typing in the tag field offers the book's matching tags and the way to the tag library.
        edit.tap(R.id.view_remark)
        idle()
        (reachable(newest<EditText>(edit, R.id.et_tag)) as EditText).setText("聚")
        idle()
        val library = newest<View>(edit, R.id.tv_tag_resp)
        assertTrue(library.isShown)
        click(library)
        follow(edit, TagActivity::class.java).finish()
        click(rowWithText(edit, "聚餐"))
        click(newest(edit, R.id.tv_save))
        idle()
        type(edit, "88")
        edit.tap(R.id.tv_complete)
        assertTrue(idleUntil { edit.isFinishing })
        val tagged = BillDBHelper.queryBillsByBookId(book.localId).single { it.localId != untagged.localId }
        assertEquals(listOf("聚餐"), TagHelper.getTagListByBillTagIds(tagged.tagIds).map { it.name })

        // The home search bar: the tag's name finds the tagged bill only.
        JobKit.reload()
        main.tap(R.id.view_search)
        val search = follow(main, SearchActivity::class.java)
        search.type(R.id.et_search, "聚餐")
        val before = search.adapter.data
        search.findViewById<EditText>(R.id.et_search)!!.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        JobKit.until("the search's results") { search.adapter.data !== before }
        assertEquals(listOf(tagged.localId), search.adapter.data.filterIsInstance<Bill>().map { it.localId })
    }
}

/*
 * Runs the recycle-bin sheet for books. It lists soft-deleted books, lets the user restore or
 * permanently delete one book or all of them, and keeps the header, hint and bulk buttons matched
 * to the list. Every change follows the same order: a BookDBHelper write, a loadData reload from
 * the database, then a StaticDataManager dispatch for books, bills, binds and categories. Restores
 * require VIP status and a passing BookDBHelper.isOverCount check. Only restores and the back
 * button call the listener, and they always pass false.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.RecoverRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import kotlinx.coroutines.launch

/**
 * Serves as a TDialog's binding callback. dialogHeight is applied to the sheet, and listener
 * receives false when the sheet closes or after a restore's dispatch completes.
 */
internal class Book2DialogShowRecoverDialog3(
    private val dialogHeight: Int,
    private val activity: BaseActivity2,
    private val listener: (Boolean) -> Unit
) : (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        holder.getView<ConstraintLayout>(R.id.dialog_sheet).layoutParams.height =
            dialogHeight
        val tv_hint = holder.getView<TextView>(R.id.tv_hint)
        val tv_all_delete = holder.getView<TextView>(R.id.tv_delete_all)
        val tv_all_recover = holder.getView<TextView>(R.id.tv_recover_all)


        // Inflated with no parent and added as a header, so it sits above the rows and loadData
        // shows or hides it.
        val emptyView = LayoutInflater.from(activity).inflate(
            R.layout.item_recover_empty, null, false
        )
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        val manager = StaticDataManager.getInstance()
        tv_all_delete.setTextColor(SkinManager.color_select_red_light())
        val adapter = RecoverRVAdapter()
        adapter.addHeaderView(emptyView)
        recyclerView.adapter = adapter
        // Gives the header, hint and buttons their first state, after the adapter is attached.
        loadData(adapter, emptyView, tv_hint, tv_all_delete, tv_all_recover)
        // The child-click listener only receives taps on ids registered here.
        adapter.addChildClickViewIds(R.id.iv_recover, R.id.iv_delete)
        adapter.setOnItemChildClickListener(RecoverItemChildClickListener(adapter, activity, manager, emptyView, tv_hint, tv_all_delete, tv_all_recover, listener))
        holder.setOnClickListener(
            intArrayOf(com.drasatro.developer.R.id.iv_back)
        ) {
            listener(false)
            dialog.dismiss()
        }
        tv_all_recover.setOnClickListener { it ->
            UMUtils.onEvent("resume_button_all")
            // A non-VIP user is sent to the VIP intro with code 5, and nothing is restored.
            if (!VIPHelper.isVIP()) {
                VIPIntroSingleActivity.start(activity, 5)
                return@setOnClickListener
            }
            if (BookDBHelper.isOverCount(activity)) {
                return@setOnClickListener
            }
            // Logged before restoring, so the count is the live books plus every recycled row; for
            // example, 3 + 2 logs "5".
            UMUtils.onEvent(
                "book_count",
                (manager.books.size + adapter.data.size).toString()
            )
            BookDBHelper.recoverAll()
            loadData(adapter, emptyView, tv_hint, tv_all_delete, tv_all_recover)
            toast(R.string.toast_recover_all_book_success)

            StaticDataManager.getInstance().dispatchData(
                0.addFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_BIND, Event.FLAG_DISPATCH_CATEGORY)
            ).invokeOnCompletion {
                // The listener is called through activity.launch only when the dispatch job
                // completes, which is after the reload and toast.
                activity.launch { listener(false) }
            }

        }

        tv_all_delete.setOnClickListener {
            UMUtils.onEvent("resume_delete_all")
            // Everything is wiped only after the user confirms in the bottom message dialog.
            // Unlike restore, this path never calls the listener.
            AppDialog.showMessageDialog(
                activity, Gravity.BOTTOM,
                "清空", string(R.string.message_clear_all_book), "清空"
            ) {
                BookDBHelper.deleteAll()
                loadData(adapter, emptyView, tv_hint, tv_all_delete, tv_all_recover)
                StaticDataManager.getInstance().dispatchData(
                    0.addFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_BIND, Event.FLAG_DISPATCH_CATEGORY)
                )
            }
        }
    }

}

/**
 * Re-reads the recycle bin from the database and replaces the adapter's list, so every action
 * rebuilds the list instead of patching rows. With no rows, the hint gets gone(true). With rows,
 * the hint follows VIP status. Both bulk buttons are enabled only while at least one row exists.
 */
private fun loadData(
    adapter: RecoverRVAdapter,
    emptyView: View,
    tv_hint: TextView,
    tv_all_delete: TextView,
    tv_all_recover: TextView
) {
    val data = BookDBHelper.queryRecycleBook()
    adapter.setNewInstance(data)
    emptyView.gone(data.isNotEmpty())
    if (data.isEmpty()) {
        tv_hint.gone(true)
    } else {
        tv_hint.gone(VIPHelper.isVIP())
    }
    tv_all_delete.isEnabled = data.isNotEmpty()
    tv_all_recover.isEnabled = data.isNotEmpty()
}

/**
 * Child taps on a recycle-bin row: iv_delete clears the book for good after a confirm, iv_recover
 * brings it back (VIP only, within the book count).
 */
internal fun recoverItemChildClick(
    adapter: RecoverRVAdapter,
    activity: BaseActivity2,
    manager: StaticDataManager,
    emptyView: View,
    tv_hint: TextView,
    tv_all_delete: TextView,
    tv_all_recover: TextView,
    listener: (Boolean) -> Unit,
    ad: BaseQuickAdapter<*, *>,
    view: View,
    position: Int
) {
    val item = adapter.getItem(position)
    when (view.id) {
        R.id.iv_delete -> {
            UMUtils.onEvent("resume_delete")
            AppDialog.showMessageDialog(
                activity,
                Gravity.BOTTOM,
                "清空",
                String.format(string(R.string.html_clear_book), item.name),
                "清空"
            ) {
                // Runs only inside the confirm callback. The list is then rebuilt from the
                // database rather than trimmed locally.
                BookDBHelper.realDelete(item, false)
                loadData(adapter, emptyView, tv_hint, tv_all_delete, tv_all_recover)
                StaticDataManager.getInstance().dispatchData(
                    0.addFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_BIND, Event.FLAG_DISPATCH_CATEGORY)
                )
            }
        }
        R.id.iv_recover -> {
            UMUtils.onEvent("resume_button")
            if (!VIPHelper.isVIP()) {
                VIPIntroSingleActivity.start(activity, 5)
                return
            }
            // Same gates as recover-all: a non-VIP user opens the intro, and being over the count
            // returns with no change.
            if (BookDBHelper.isOverCount(activity)) {
                return
            }
            // Restored by setting the flag to 0 and saving. The local remove is followed by
            // loadData, which replaces the list from the database anyway.
            item.isDelete = 0
            BookDBHelper.update(item)
            adapter.remove(item)
            loadData(adapter, emptyView, tv_hint, tv_all_delete, tv_all_recover)

            toast { string(R.string.toast_recover_book_success) }
            // The restored book is counted as one more than the current live books; for example, 4
            // live books logs "5".
            UMUtils.onEvent("book_count", (manager.books.size + 1).toString())
            StaticDataManager.getInstance().dispatchData(
                0.addFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_BIND, Event.FLAG_DISPATCH_CATEGORY)
            ).invokeOnCompletion {
                activity.launch {
                    listener(false)
                }
            }
        }
    }
}

/*
 * Shows the imported files recorded in the local database and lets the user delete one import
 * together with the bills it created. loadData reads all ImportFile rows off the main thread,
 * passes them to ImportManagerRVAdapter and toggles the empty-state views. initListener wires each
 * row's delete icon to a confirmation dialog. On confirm it stops sync, deletes the bills listed
 * in the item's comma-separated id fields and then the import record, dispatches a bill and
 * capital refresh, and removes the row.
 */
package com.drasatro.duck.feature.data.lead

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.ImportFile
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.helper.ImportFileDBHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.withDefault
import kotlinx.coroutines.launch

class LeadManagerActivity: BaseActivity2() {
    /**
     * The delete handler reads and removes rows from this same instance that loadData fills.
     */
    val adapter = ImportManagerRVAdapter()

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LeadManagerActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_lead_manager

    override fun loadData() {
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The query runs inside withDefault; the adapter and views are touched only after it
        // returns, back in the launching scope.
        launch {
            val list = withDefault {
                ImportFileDBHelper.queryAll()
            }
            adapter.setNewInstance(list)
            // Empty-state image and text are hidden when at least one import exists; an empty
            // result leaves both visible.
            findViewById<ImageView>(R.id.iv_empty).invisible(list.isNotEmpty())
            findViewById<TextView>(R.id.tv_empty).invisible(list.isNotEmpty())
        }
    }

    override fun initListener() {
        adapter.addChildClickViewIds(R.id.iv_delete)
        adapter.setOnItemChildClickListener { _, _, position ->
            val item = adapter.getItem(position)
            AppDialog.showMessageDialog(this, Gravity.BOTTOM, "删除数据", "确定删除导入数据吗？删除后，仍保留分类、账户设置，但相关账单、转账记录都会被删除",
                "删除") {
                launch {
                    SyncManager2.stop()
                    showLoadingDialog("删除中")
                    withDefault {
                        // An id string such as "a,b" is split on commas, ids with no matching bill
                        // are dropped by mapNotNull, and a null field skips the step.
                        item.ieBillIds?.split(",")?.mapNotNull { it -> BillDBHelper2.queryById(it) }?.forEach { bill ->
                            BillDBHelper2.delete(bill)
                        }
                        item.transferBillIds?.split(",")?.mapNotNull { it -> BillDBHelper2.queryById(it) }?.forEach { bill ->
                            BillDBHelper2.delete(bill)
                        }
                        // The import record is removed only after both of its bill lists have been
                        // deleted.
                        ImportFileDBHelper.delete(item)
                        UMUtils.onEvent("import_manege_delete", UMUtils.getIsVIPValue())

                        // Both the bill and capital flags are added onto 0, so one dispatch
                        // notifies listeners of both kinds of change.
                        StaticDataManager.getInstance().dispatchData(0.addFlags(Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL))
                    }
                    // The row and the empty-state views are updated in the dialog's completion
                    // callback, after the background deletion has finished.
                    dismissDialogStatus(1, "删除成功") {
                        adapter.remove(item)
                        findViewById<ImageView>(R.id.iv_empty).invisible(adapter.data.isNotEmpty())
                        findViewById<TextView>(R.id.tv_empty).invisible(adapter.data.isNotEmpty())
                    }
                }
            }
        }
    }

    /**
     * Each row shows the file name, the import date in slash year-month-day form, and ieBillSize
     * and transferBillSize through the import_count string.
     */
    class ImportManagerRVAdapter : BaseQuickAdapter<ImportFile, BaseViewHolder>(R.layout.item_lead_manager) {
        override fun convert(holder: BaseViewHolder, item: ImportFile) {
            holder.setText(R.id.tv_file_name, item.fileName)
                .setText(R.id.tv_import_date, item.importDate.local().formatTime(TimeUtils.getSlashYearMonthDayFormat()))
                .setText(R.id.tv_count, string(R.string.import_count, item.ieBillSize, item.transferBillSize))
        }
    }
}

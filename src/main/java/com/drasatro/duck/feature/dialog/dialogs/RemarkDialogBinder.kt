/*
 * Fills in the remark dialog when TDialog calls this binder. It shows the remark text and lists
 * the attached image paths in a RemarkImageRVAdapter. When the host is one of three edit
 * activities, it sets an adder object as that activity's imageSelectListener, so images returned
 * there go into the same adapter. Taps can delete or preview an image, open the picker after VIP,
 * count and permission checks, cancel through RemarkCancelClick, or confirm with the text and
 * images.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.adapter.RemarkImageRVAdapter
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.bill.edit.BillEditActivity3
import com.drasatro.duck.feature.bill.refund.RefundEditActivity
import com.drasatro.duck.feature.common.PreviewImageActivity
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.toast

/**
 * path holds the images already attached when the dialog opens. It also sets the lower bound of
 * the picker limit, so it is read again on every picker tap.
 */
internal class RemarkDialogBinder(
    private val showPicture: Boolean,
    private val remark: String?,
    private val path: List<String>,
    private val context: Context,
    private val cancelListener: () -> Unit,
    private val isListConfig: ISListConfig?,
    private val limit: Int,
    private val listener: (Pair<String, List<String>>) -> Unit,
) : (TDialogViewHolder, TDialog) -> Unit {
    companion object {
        //刷新 RecyclerView
        private fun reloadRecyclerView(
            view: RecyclerView,
            adapter: RemarkImageRVAdapter
        ) {
            // Hides the list while the adapter holds no paths. It is called after every change to
            // the data so the list's visibility follows its contents.
            view.gone(adapter.data.isEmpty())
        }
    }

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        //账单备注弹窗
        UMUtils.onEvent("create_note")
        val etRemark = holder.getView<EditText>(R.id.et_remark)
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        holder.setGone(R.id.iv_picture, !showPicture)
        holder.setGone(R.id.tv_picture, !showPicture)
        holder.setShowKeyboardView(etRemark)
        // A null remark leaves the field as the layout defines it.
        remark?.also { etRemark.setText(remark) }
        val adapter = RemarkImageRVAdapter().also {
            recyclerView.adapter = it
            // The adapter gets its own mutable copy, so deletes and additions never touch path,
            // and path.size stays the initial count used in the limit calculation.
            it.setNewInstance(path.toMutableList())
            reloadRecyclerView(recyclerView, it)
        }

        // Any other context gets no imageSelectListener.
        when (context) {
            is BillEditActivity2 -> {
                context.imageSelectListener = (
                    RemarkImagesAdder(adapter, recyclerView)
                )
            }

            is BillEditActivity3 -> {
                context.imageSelectListener = (
                    RemarkImagesAdderSecond(adapter, recyclerView)
                )
            }

            is RefundEditActivity -> {
                context.imageSelectListener = (
                    RemarkImagesAdderThird(adapter, recyclerView)
                )
            }
        }

        adapter.addChildClickViewIds(R.id.iv_delete, R.id.iv_picture)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    // Reloading after the removal hides the list once the last image is deleted.
                    adapter.removeAt(position)
                    reloadRecyclerView(recyclerView, adapter)
                }

                R.id.iv_picture -> {
                    KeyboardUtils.hideSoftInput(etRemark)
                    // The whole path list and the tapped index are passed, so the preview opens on
                    // the tapped image.
                    PreviewImageActivity.start(context, adapter.data.toTypedArray(), position)
                }
            }
        }

        holder.setOnClickListener(R.id.tv_cancel) {
            RemarkCancelClick(cancelListener, dialog)(it)
        }

        holder.setOnClickListener(R.id.iv_picture, R.id.tv_picture) {
            UMUtils.onEvent("create_note_picture", UMUtils.getIsVIPValue())
            // With a null config the tap only logs the event.
            isListConfig?.also { config ->
                if (!VIPHelper.isVIP()) {
                    KeyboardUtils.hideSoftInput(etRemark)
                    VIPIntroSingleActivity.start(context, 15)
                    return@setOnClickListener
                }
                // Exactly three images blocks the picker with a hint.
                if (adapter.itemCount == 3) {
                    toast(MaxThreeImagesHint)
                    return@setOnClickListener
                }

                // The cast throws a ClassCastException if the dialog was built with a non-Activity
                // context.
                val activity = context as Activity
                if (KeyboardUtils.isSoftInputVisible(activity)) {
                    KeyboardUtils.hideSoftInput(activity)
                }
                PermissionManager.checkImagePermission(activity) {
                    // The limit is never below the number of images first attached. For example,
                    // with limit 9, two initial images and three now listed, max is 9 and maxNum
                    // is 6. With limit 1 and two initial images, max is 2, and two listed gives 0.
                    val max = if (limit < path.size) path.size else limit
                    config.maxNum = max - adapter.itemCount
                    if (config.maxNum <= 0) {
                        // Shown when maxNum is zero or negative, so the picker would have no room.
                        AppDialog.showAlertDialog(
                            context = context,
                            _title = "超出本月上限",
                            _message = "每月最多可上传${UserHelper.getInstance().user.mediaLimitCount}张图片，本月已达上限，请下月再添加",
                            _ok = "好的",
                        )
                    } else {
                        // Opens the picker with request code 100 and the maxNum just computed.
                        ISNav.getInstance().toListActivity(
                            context,
                            config,
                            100
                        )
                    }
                }
            }
        }

        holder.setOnClickListener(R.id.tv_ok) {
            // The listener gets the trimmed text paired with the adapter's current path list. The
            // dialog is dismissed only after that call.
            listener(etRemark.text.toString().trim() to adapter.data)
            dialog.dismiss()
        }
    }
}

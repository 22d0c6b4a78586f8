/*
 * Binds a calendar filter dialog with three toggleable options, keeping the chosen set as a string
 * of the digits 1, 2 and 3. The binder paints the checkboxes from the starting string and gives
 * one shared Ref holding that string to every option's click handler, so each click sees earlier
 * edits. saveSp toggles one digit in that Ref, logs analytics for VIP users, repaints through
 * refresh and passes the new string to the listener.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.ImageView

import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils

import kotlin.jvm.internal.Ref

/**
 * sp is the starting selection string; umkey is the analytics event id used when an option is
 * added.
 */
internal class CalendarFilterBinder(
    private val sp: String,
    private val umkey: String,
    private val listener: (String) -> Unit
    ) : (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {

        val ivCheckboxIE = holder.getView<ImageView>(R.id.iv_checkbox_ie)
        val ivCheckboxHot = holder.getView<ImageView>(R.id.iv_checkbox_hot)
        val ivCheckboxRepay = holder.getView<ImageView>(R.id.iv_checkbox_repay)

        ivCheckboxIE.setImageDrawable(SkinManager.selector_calendar_filter())
        ivCheckboxHot.setImageDrawable(SkinManager.selector_calendar_filter())
        ivCheckboxRepay.setImageDrawable(SkinManager.selector_calendar_filter())

        // A Ref lets the click handlers share and update one value across clicks.
        val saveSp = Ref.ObjectRef<String?>()
        saveSp.element = sp
        // Paints the starting checks before any handler can change the Ref.
        refresh(ivCheckboxIE, ivCheckboxHot, ivCheckboxRepay, saveSp.element!!)

        holder.setOnClickListener(R.id.iv_ie, R.id.iv_checkbox_ie, listener = CalendarFilterOption1Click(saveSp, umkey, listener, dialog, ivCheckboxIE, ivCheckboxHot, ivCheckboxRepay))
        holder.setOnClickListener(R.id.iv_hot, R.id.iv_checkbox_hot, listener = CalendarFilterOption2Click(saveSp, umkey, listener, dialog, ivCheckboxIE, ivCheckboxHot, ivCheckboxRepay))
        holder.setOnClickListener(R.id.iv_repay, R.id.iv_checkbox_repay, listener = CalendarFilterOption3Click(saveSp, umkey, listener, dialog, ivCheckboxIE, ivCheckboxHot, ivCheckboxRepay))
        holder.setOnClickListener(R.id.tv_close) { dialog.dismiss() }

    }
}

/**
 * Checks a box when its digit appears anywhere in sp, so order does not matter: "31" and "13" both
 * check the first and third boxes.
 */
private fun refresh(ivCheckboxIE: ImageView, ivCheckboxHot: ImageView, ivCheckboxRepay: ImageView, sp: String) {
    ivCheckboxIE.isSelected = sp.contains("1")
    ivCheckboxHot.isSelected = sp.contains("2")
    ivCheckboxRepay.isSelected = sp.contains("3")
}

/**
 * 单个维度的选取
 */
internal fun saveSp(
    saveSp: Ref.ObjectRef<String?>,
    umkey: String,
    listener: (String) -> Unit,
    dialog: TDialog,
    ivCheckboxIE: ImageView,
    ivCheckboxHot: ImageView,
    ivCheckboxRepay: ImageView,
    what: Int
){
    /** 切换what在sp列表中的选中状态 */
    val index = saveSp.element!!.indexOf(what.toString())

    // Absent digit is appended, e.g. "13" with what=2 becomes "132".
    if (index == -1){
        saveSp.element = saveSp.element + what
        //友盟埋点
        if (VIPHelper.isVIP()){
            when(what){
                1 -> UMUtils.onEvent(umkey, "每日收入支出")
                2 -> UMUtils.onEvent(umkey, "支出热力图")
                3 -> UMUtils.onEvent(umkey, "还款日")
            }
        }
    } else {
        // Present digit is cut out at its index, e.g. "132" with what=1 finds index 0 and leaves
        // "32".
        saveSp.element = saveSp.element!!.removeRange(index,index + 1)
        //友盟埋点
        if(VIPHelper.isVIP() && "calendar_show_detail" == umkey) {
            when (what) {
                1 -> UMUtils.onEvent("calendar_show_detailoff", "每日收入支出")
                2 -> UMUtils.onEvent("calendar_show_detailoff", "支出热力图")
                3 -> UMUtils.onEvent("calendar_show_detailoff", "还款日")
            }
        }
    }
    TLog.e("logcat","sp:${saveSp.element}")
    refresh(ivCheckboxIE, ivCheckboxHot, ivCheckboxRepay, saveSp.element!!)
    //执行闭包
    listener(saveSp.element!!)
    // Non-VIP users get one toggle per opening: the dialog closes once the listener has the new
    // string.
    if (!VIPHelper.isVIP()){
        dialog.dismiss()
    }
}

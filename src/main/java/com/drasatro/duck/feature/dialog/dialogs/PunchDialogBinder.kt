/*
 * Fills the punch dialog for one saving part of a wish and wires up its buttons. A part of type 0
 * is a new punch: the check-in animation plays, the texts depend on whether the plan is complete,
 * and the part gets an id and a time and is saved to the database. Any other type is shown as an
 * existing record. The jigsaw views are filled from WishDataManager caches, and the saved amount
 * reaches the dismiss action through a shared reference.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.drasatro.duck.R
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.wish.WishDataManager
import com.drasatro.duck.feature.wish.jigsaw.JigsawPartView
import com.drasatro.duck.feature.wish.jigsaw.JigsawView
import com.drasatro.duck.helper.db.WishPartDBHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.local
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.getType
import kotlin.jvm.internal.Ref

internal class PunchDialogBinder(
    private val wishBean: WishBean,
    private val partBean: WishPartBean,
    private val isPlanOk: Boolean,
    private val dismissListener: (Double) -> Unit,
    private val context: Context
) : (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val tvTitle: TextView = holder.getView(R.id.tv_title)!!
        val tvAmount: TextView = holder.getView(R.id.tv_amount)!!
        val ivAmountUp: ImageView = holder.getView(R.id.iv_amount_up)!!
        val llText: LinearLayout = holder.getView(R.id.ll_text)!!
        val tvSubAmount: TextView = holder.getView(R.id.tv_sub_amount)!!
        val tvText1: TextView = holder.getView(R.id.tv_text_1)!!
        val tvText2: TextView = holder.getView(R.id.tv_text_2)!!
        val llText2: LinearLayout = holder.getView(R.id.ll_text_2)!!
        val tvText3: TextView = holder.getView(R.id.tv_text_3)!!
        val tvPunchDate: TextView = holder.getView(R.id.tv_punch_date)!!
        val ivImgBg: ImageView = holder.getView(R.id.iv_img_bg)!!
        val jigsawView: JigsawView = holder.getView(R.id.jigsaw_view)!!
        val jigsawPartView: JigsawPartView = holder.getView(R.id.jigsaw_part_view)!!
        val flPart: View = holder.getView(R.id.fl_part)!!
        val flImg: View = holder.getView(R.id.fl_img)!!
        val panelImg: LottieAnimationView = holder.getView(R.id.panel_img)!!
        val tvPlaceholder: View = holder.getView(R.id.tv_placeholder)!!

        panelImg.background.tint(SkinManager.colorThemeLight().alpha(0.06f))
        tvSubAmount.setTextColor(SkinManager.textLevel5())
        // Starts at 0.0 and is set only for a new punch. The dismiss action holds this reference,
        // so it reads the value assigned later in this method.
        val tempAmount = Ref.DoubleRef()
        //关闭弹窗
        dialog.setDismissListener(PunchDialogDismissAction(dismissListener, tempAmount))

        val wishType = wishBean.getType()
        // Wish types 7 and 1 never show the image, and neither does a wish without a file name.
        val showImage =
            !wishBean.fileName.isNullOrEmpty() && wishType != 7 && wishType != 1

        val tvShare: TextView = holder.getView(R.id.tv_share)!!
        if (partBean.type == 0) {
            panelImg.playAnimation()

            tvPlaceholder.invisible(!isPlanOk)
            tvTitle.gone(false)
            ivAmountUp.gone(false)
            llText.gone(false)
            tvText1.gone(!isPlanOk)
            if (isPlanOk) {
                tvText2.text = "已解锁全部心愿碎片"
                tvText3.text = "[${wishBean.name}]存钱计划已达成"
            } else {
                tvText2.text = "解锁一块新的心愿碎片"
                tvText3.text = "距离心愿又近了一步哦~"
            }
            UMUtils.onEvent("plan_clock_type", UMUtils.getWishType(wishType))
            llText2.gone(!showImage)
            tvShare.gone(true)

            // A fresh local id is assigned before saving. A missing punch time defaults to the
            // current time converted to UTC.
            partBean.localId = Common.uuid()
            if (partBean.dateTime.isNullOrEmpty()) {
                partBean.dateTime = curTime().utc()
            }
            // Only a new punch passes its amount to the dismiss listener.
            tempAmount.element = partBean.amount
            WishPartDBHelper.save(partBean)
        } else {
            // An existing record shows the animation's final frame instead of playing it.
            panelImg.cancelAnimation()
            panelImg.progress = 1F
            tvSubAmount.gone(false)
        }
        // Both views are driven by showImage and always get opposite flags.
        panelImg.invisible(showImage)
        ivImgBg.invisible(!showImage)

        tvAmount.text = partBean.amount.string()
        // dateTime is stored in UTC and shown in local time. Parts other than type 0 must arrive
        // with it set, or the !! throws.
        val punchTime = partBean.dateTime!!.local()
        tvPunchDate.text = punchTime.formatTime(TimeUtils.getSlashYearMonthDayFormat())

        val instance = WishDataManager.getInstance()
        // Runs only when a bitmap is cached for this wish. The part rect is looked up by
        // fragmentIndex in the same jigsaw map, and unlockSet keeps its old value when no unlock
        // set is cached.
        instance.wishBitmap[wishBean.localId]?.let { bitmap ->
            jigsawView.curIndex = partBean.fragmentIndex
            jigsawView.image = bitmap
            jigsawView.partMap = instance.wishJigsawMap[wishBean.localId]
            jigsawPartView.image = bitmap
            jigsawPartView.rect = jigsawView.partMap?.get(partBean.fragmentIndex)
            instance.wishUnlockMap[wishBean.localId]?.let {
                jigsawView.unlockSet = it
            }
        }

        // Only a new punch with an image runs the delayed action, 200 ms after binding. Otherwise
        // both frames get fixed flags right away.
        if (partBean.type == 0 && showImage) {
            200L.runDelayed(PunchDialogHAction(flPart, context, flImg))
        } else {
            flImg.gone(false)
            flPart.gone(true)
        }
        // Every click handler gets the same partBean, and the stamp handler also gets the
        // punch-date view.
        holder.setOnClickListener(
            intArrayOf(R.id.fl_stamp),
            PunchDialogDateClick(context, partBean, tvPunchDate)
        )
        holder.setOnClickListener(intArrayOf(R.id.tv_bill), PunchDialogRecordClick(partBean, context))
        holder.setOnClickListener(
            intArrayOf(R.id.tv_share),
            PunchDialogCancelClick(partBean, wishBean, dialog)
        )
        holder.setOnClickListener(intArrayOf(R.id.ivClose), PunchDialogCloseClick(partBean, dialog))
    }
}

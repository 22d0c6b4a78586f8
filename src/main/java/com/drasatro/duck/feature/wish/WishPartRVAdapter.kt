/*
 * Binds one savings step of a wish plan to a row. A step counts as punched (deposited) when its
 * createDate is non-empty, and that one flag picks the status text, colors and font, the amount
 * color, the image mask and whether the stamp is shown. The jigsaw piece takes its bitmap and
 * piece rect from the WishDataManager caches, keyed by localWishId and fragmentIndex. The
 * adapter-wide hasImg flag then decides whether the piece and the mask can appear at all.
 */
package com.drasatro.duck.feature.wish

import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.wish.jigsaw.JigsawPartView
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint

class WishPartRVAdapter : BaseQuickAdapter<WishPartBean, BaseViewHolder>(R.layout.item_wish_part) {

    val wishManager = WishDataManager.getInstance()
    /**
     * Shared by every row: while it is false, every row hides both the jigsaw piece and the mask,
     * even when a bitmap is cached. Rows already on screen change only after they are bound again.
     */
    var hasImg=false ;

    override fun convert(holder: BaseViewHolder, item: WishPartBean) {
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        //金额
        val tvAmount = holder.getView<TextView>(R.id.tv_amount)
        //应存日期，待存时显示
        val tvShouldDate = holder.getView<TextView>(R.id.tv_should_date)
        //未存入时的图片遮罩
        val ivImgMask = holder.getView<ImageView>(R.id.iv_img_mask)
        //拼图碎片
        val jigsawPart = holder.getView<JigsawPartView>(R.id.jigsaw_part)

        //印章
        val flStamp = holder.getView<FrameLayout>(R.id.fl_stamp)
        //盖章时间
        val tvPunchDate = holder.getView<TextView>(R.id.tv_punch_date)

        // Punched state is read only from createDate; dateTime is used separately, for the stamp
        // date and the amount visibility.
        val isPunched = !item.createDate.isNullOrEmpty()
        //状态
        tvStatus.text = if (isPunched) "已存入" else "待存入"
        tvStatus.setTextColor(if (isPunched) SkinManager.textLevel6() else SkinManager.textOnBg())
        tvStatus.background.tint(if (isPunched) SkinManager.bgButton2() else SkinManager.colorThemeLight())
        tvStatus.typeface = if (isPunched) Typeface.DEFAULT else Typeface.DEFAULT_BOLD

        //应存时间
        if (item.shouldPunchDate.isNullOrEmpty()) {
            tvShouldDate.gone(true)
        } else {
            tvShouldDate.gone(false)
            tvShouldDate.text = item.shouldPunchDate
        }

        //拼图底图
        val image = wishManager.wishBitmap[item.localWishId]
        //计划中当前第几个碎片的区域
        val path = wishManager.wishJigsawMap[item.localWishId]?.get(item.fragmentIndex)

        // The piece is hidden when hasImg is false or no bitmap is cached. image and rect are
        // assigned only when a bitmap exists, so with no bitmap the reused view keeps its old
        // values but stays hidden. A null path makes JigsawPartView draw nothing.
        jigsawPart.gone(isHidden = !hasImg|| image == null)
        if (image != null) {
            jigsawPart.image = image
            jigsawPart.rect = path
        }
        //实存金额或预存金额  （存入 / 预存
        tvAmount.gone(isHidden = item.amount == 0.0 && item.dateTime.isNullOrEmpty())
        // The line above hides the amount only when it is 0.0 and dateTime is empty, so a zero
        // amount with a time still shows. The text is set even while hidden.
        tvAmount.text = item.amount.string()
        tvAmount.setTextColor(if (isPunched) SkinManager.textLevel5() else SkinManager.textLevel1())
        // The mask covers a piece only while it is unpunched and images are in use.
        ivImgMask.gone(isHidden = isPunched || !hasImg )

        //盖章时间范围 存入时可见
        flStamp.invisible(!isPunched)
        // The stamp uses invisible, so it keeps its layout space. The date is written only when
        // punched, so an unpunched reused row keeps its old text inside the invisible stamp.
        if (isPunched) {
            // dateTime is turned into local time before formatting with the slash year/month/day
            // pattern.
            val localTime = item.dateTime.local()
            val format = localTime.formatTime(TimeUtils.getSlashYearMonthDayFormat())
            tvPunchDate.text = format
        }
    }

}

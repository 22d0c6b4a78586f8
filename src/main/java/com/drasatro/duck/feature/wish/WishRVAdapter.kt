/*
 * Binds one wish card: title, saved amount against target amount, then either a jigsaw of the wish
 * image or a placeholder picture, then a status button chosen by btnStatus. The bitmap, the piece
 * rects and the unlocked piece indices all come from WishDataManager caches keyed by localId, so
 * the jigsaw appears only once those caches hold an entry for the wish. btnStatus values 0 to 4
 * each set the label, tint and mask; any other value leaves the button as the layout or an earlier
 * bind left it.
 */
package com.drasatro.duck.feature.wish

import android.graphics.Bitmap
import android.graphics.Rect
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.wish.jigsaw.JigsawView2
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.getType

class WishRVAdapter : BaseQuickAdapter<WishBean, BaseViewHolder>(R.layout.item_wish) {
    val wishManager = WishDataManager.getInstance()

    override fun convert(holder: BaseViewHolder, item: WishBean) {
        // The holder is kept out of RecyclerView's recycle pool, so the jigsaw state set below
        // stays with this card.
        holder.setIsRecyclable(false)
        val ivWishBg = holder.getView<ImageView>(R.id.iv_wish_bg)
        val ivWish = holder.getView<ImageView>(R.id.iv_wish)
        val llMoney = holder.getView<LinearLayout>(R.id.ll_money)
        val tvSaveAmount = holder.getView<TextView>(R.id.tv_save_amount)
        val tvAmount = holder.getView<TextView>(R.id.tv_amount)
        val llStatus = holder.getView<LinearLayout>(R.id.ll_status)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val ivStatus = holder.getView<ImageView>(R.id.iv_status)
        val jigsawView2 = holder.getView<JigsawView2>(R.id.jigsaw_view)
        val llFreeze = holder.getView<LinearLayout>(R.id.ll_freeze)

        //标题
        holder.setText(R.id.tv_title, item.name)
        //目标金额
        tvAmount.gone(item.amount == 0.0)
        // The target is shown as "/ amount" after the saved amount and is hidden for a 0.0 target.
        // Cases 0 and 1 below can hide it again.
        tvAmount.text = "/ ${item.amount.string()}"
        //已存金额
        tvSaveAmount.text = item.saveAmount.string()

        //拼图图片
        val wishBitmap: Bitmap? = wishManager.wishBitmap[item.localId]
        if (wishBitmap != null) {
            //拼图
            jigsawView2.image = wishBitmap
            val partMap: Map<Int, Rect>? = wishManager.wishJigsawMap2[item.localId]
            // Maps are compared by equality, so an equal map leaves the view's current partMap in
            // place instead of assigning it again.
            if (jigsawView2.partMap != partMap) jigsawView2.partMap = partMap
            val unlockSet: Set<Int>? = wishManager.wishUnlockMap[item.localId]
            // A null unlock set keeps whatever set the view already had.
            if (unlockSet != null)jigsawView2.unlockSet = unlockSet

            //显示拼图，隐藏图片
            jigsawView2.invisible(false)
            ivWishBg.invisible(true)
        } else {
            //显示图片，隐藏拼图
            jigsawView2.invisible(true)
            ivWishBg.invisible(false)
            ivWishBg.setImageResource(R.mipmap.ic_wish_pic_none)
        }
        // Coin is the default icon; case 0, and case 1 without a plan, switch it to the heart.
        ivWish.setImageResource(R.mipmap.ic_wish_coin)

        //冻结
        llFreeze.gone(!item.isFreeze )
        when (item.btnStatus) {
            // A wish with no savings plan flow: the saved amount text is replaced by the target
            // amount and the "/ target" part is hidden, so the card shows only the goal. The money
            // row hides when the target is 0.0.
            0 -> {
                llMoney.gone(item.amount == 0.0)
                jigsawView2.showMask = false
                ivWish.setImageResource(R.mipmap.ic_wish_heart)
                tvAmount.gone(true)
                tvSaveAmount.text = item.amount.string()
                ivStatus.gone(true)
                llStatus.background.tint(SkinManager.colorThemeLight())
                tvStatus.text = "实现"
                tvStatus.setTextColor(SkinManager.textOnBg())
            }
            1 -> {
                // Only without storagePlanJson does the card switch to heart-and-target. With a
                // plan, the saved/target pair and the coin icon stay.
                if (item.storagePlanJson.isNullOrEmpty()){
                    tvAmount.gone(true)
                    ivWish.setImageResource(R.mipmap.ic_wish_heart)
                    tvSaveAmount.text = item.amount.string()
                }

                llMoney.gone(item.amount == 0.0)
                jigsawView2.showMask = false
                ivStatus.gone(true)
                llStatus.background.tint(SkinManager.colorThemeLight().alpha(0.3f))
                tvStatus.text = "已实现"
                tvStatus.setTextColor(SkinManager.colorThemeLight())
            }
            2 -> { //去存钱
                // getType() equal to 7 turns the mask off; every other type masks the locked
                // pieces.
                jigsawView2.showMask = if (item.getType() == 7) false else true
                ivStatus.gone(false)
                llStatus.background.tint(SkinManager.colorThemeLight())
                tvStatus.text = "去存钱"
                tvStatus.setTextColor(SkinManager.textOnBg())
            }
            // Same faded 0.3 alpha tint as case 1, with no mask, but labelled as still to be
            // realised.
            3 -> { //实现
                ivStatus.gone(true)
                llStatus.background.tint(SkinManager.colorThemeLight().alpha(0.3f))
                tvStatus.text = "实现"
                jigsawView2.showMask = false
                tvStatus.setTextColor(SkinManager.colorThemeLight())
            }
            4 -> { //结束
                ivStatus.gone(true)
                // Case 4 does not set showMask, so the jigsaw keeps the mask value it already had.
                llStatus.background.tint(R.color.black_t08.color())
                tvStatus.text = "已结束"
                tvStatus.setTextColor(SkinManager.textLevel6())
            }
        }
    }
}

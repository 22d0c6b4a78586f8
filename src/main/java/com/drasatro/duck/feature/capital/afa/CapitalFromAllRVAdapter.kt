/*
 * Renders a sectioned list of capital accounts: rows of item type 1 are category headers and rows
 * of item type 2 are accounts with a checkbox-style icon. The adapter only reads the selection
 * state in selectList and never changes it. Accounts whose localId is found in originIds are drawn
 * disabled and always checked, so they cannot be unselected.
 */
package com.drasatro.duck.feature.capital.afa

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalType2
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.CapitalTypeHelper
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.setCapital

class CapitalFromAllRVAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
    var selectList: MutableList<CapitalAccount> = mutableListOf()

    /**
     * 已建立往来关系的的账户（不可取消）
     */
    var originIds: String = ""

    init {
        addItemType(1, R.layout.item_capital_from_all_in_type)
        addItemType(2, R.layout.item_capital_from_all_in)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            1 -> {
                val type = item as CapitalType2
                // The divider is hidden only on the first data row, found by subtracting the
                // header count from the holder position.
                holder.setGone(R.id.group_line, holder.adapterPosition - headerLayoutCount == 0)
                        .setText(R.id.tv_name, CapitalTypeHelper.getTypeStr(type.type))
            }

            2 -> {
                val account = item as CapitalAccount
                val ivEdit = holder.getView<ImageView>(R.id.iv_edit).apply {
                    // This is a substring search on the originIds string, not a lookup in a list
                    // of ids.
                    isEnabled = !originIds.contains(account.localId)
                    background = SkinManager.selector_checkbox()
                    if (isEnabled) {
                        isSelected = selectList.contains(account)
                    }
                }
                // The three cases are: enabled and unselected shows no image, enabled and selected
                // shows the tinted check, and disabled always shows the tinted check.
                if (ivEdit.isEnabled && !ivEdit.isSelected) {
                    ivEdit.setImageResource(0)
                } else {
                    ivEdit.setImageResource(R.mipmap.ic_checked_white)
                    ivEdit.drawable.tint(SkinManager.textOnBg())
                }
                holder.getView<ImageView>(R.id.iv_icon).setCapital(account)
                holder.setText(R.id.tv_name, account.name)
                        .setText(R.id.tv_amount, account.theoryAmount.string())
            }
        }
    }
}

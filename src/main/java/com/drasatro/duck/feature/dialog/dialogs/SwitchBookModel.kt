/*
 * Toggles between browsing and editing books. The current mode picks the icon, label and colours
 * for the mode being entered. Then the shared flag is flipped and the new value is pushed to both
 * adapters. Because the flag lives in a Ref shared with LongClickBookHandler, a long press sees
 * the mode set here.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.feature.dialog.BookGVPAdapter
import com.drasatro.duck.feature.dialog.BookSettingRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.tint
import kotlin.jvm.internal.Ref

class SwitchBookModel(
    private val isEditModel: Ref.BooleanRef,
    private val ivSetting: ImageView,
    private val tvSetting: TextView,
    private val adapter: BookGVPAdapter,
    private val listAdapter: BookSettingRVAdapter
) : () -> Unit {

    override fun invoke() {
        // Still true here means edit mode is being left, so the manage-books icon and text-level
        // colour return.
        if (isEditModel.element) {
            ivSetting.setImageResource(R.mipmap.ic_setting_book)
            ivSetting.drawable tint SkinManager.textLevel2()
            tvSetting.text = "管理账本"
            tvSetting.setTextColor(SkinManager.textLevel2())
        } else {
            ivSetting.setImageResource(R.mipmap.ic_book_complete)
            ivSetting.drawable tint SkinManager.colorThemeLight()
            tvSetting.text = "管理完成"
            tvSetting.setTextColor(SkinManager.colorThemeLight())
        }
        isEditModel.element = !isEditModel.element
        adapter.setEditModel(isEditModel.element)
        listAdapter.editModel = isEditModel.element
    }

}

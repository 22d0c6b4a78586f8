/*
 * Undoes a punch record when cancel is tapped. It deletes the part from the database, turns the
 * parent wish back to unfinished if needed, refreshes the wish data and closes the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.wish.WishDataManager
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.helper.db.WishPartDBHelper
import com.drasatro.duck.util.UMUtils

class PunchDialogCancelClick(
    private val partBean: WishPartBean,
    private val wishBean: WishBean,
    private val dialog: TDialog
) :
    (View) -> Unit {
    override fun invoke(it: View) {
        if (partBean.type == 1) {
            UMUtils.onEvent("plan_clock_visit", "取消打卡")
        }
        WishPartDBHelper.delete(partBean)//删除
        // Only a wish with status 1 is set back to 0 and saved; any other status is left as it is.
        if (wishBean.status == 1) {//判断是否完成,已完成要改回去
            wishBean.status = 0
            /**
             *   Des  ：已完成要改回去并保存
             */
            WishDBHelper.save(wishBean)
        }
        // The dispatch runs after both database writes, so anything listening sees the updated
        // records.
        WishDataManager.getInstance().dispatchData()
        dialog.dismiss()
    }

}

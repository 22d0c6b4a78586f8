/*
 * Click handler that adds pictures to a remark by logging an analytics event and then passing a
 * chain of gates before it opens the image picker. Nothing after the event runs when isListConfig
 * is null. Non-VIP users are sent to the VIP intro page, and an adapter holding 3 pictures gets a
 * toast. Only inside the image-permission callback is the picker's maximum worked out from limit,
 * path_ and the current picture count. A result of zero or less shows the monthly-limit alert
 * instead of the picker.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.adapter.RemarkImageRVAdapter
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.toast

class RemarkImagePick(
    private val isListConfig: ISListConfig?,
    private val etRemark: EditText,
    private val context: Context,
    private val adapter: RemarkImageRVAdapter,
    private val limit: Int,
    private val path_: List<String>
) :
    (View) -> Unit {
    override fun invoke(it: View) {
        UMUtils.onEvent("create_note_picture", UMUtils.getIsVIPValue())
        isListConfig?.let {
            //选择图片
            if (!VIPHelper.isVIP()) {
                KeyboardUtils.hideSoftInput(etRemark)
                VIPIntroSingleActivity.start(context, 15)
                return@let
            }
            if (adapter.itemCount == 3) {
                toast { "最多选择3张图片" }
                return@let
            }
            // context must be an Activity here, because any other Context makes this cast throw.
            val activity = context as Activity
            if (KeyboardUtils.isSoftInputVisible(activity)) KeyboardUtils.hideSoftInput(activity)
            PermissionManager.checkImagePermission(activity) {
                // For example, limit 5 with path_ size 2 and 1 picture shown gives 5 - 1 = 4,
                // while limit 1 with path_ size 3 and 1 picture gives 3 - 1 = 2.
                isListConfig.maxNum = if (limit < path_.size) {
                    path_.size - adapter.itemCount
                } else limit - adapter.itemCount
                if (isListConfig.maxNum <= 0) {
                    AppDialog.showAlertDialog(
                        context,
                        0,
                        "超出本月上限",
                        "每月最多可上传${UserHelper.getInstance().user.mediaLimitCount}张图片，本月已达上限，请下月再添加",
                        "好的"
                    )
                } else {
                    ISNav.getInstance().toListActivity(context, isListConfig, 100)
                }
            }
        }
    }

}

/*
 * Handles image upload callbacks for the skin editor. On success, it sends the activity's entity
 * to the server in the given scope and shows a toast if the reply is null. On failure, it shows a
 * toast and updates the activity's dialog with status 2.
 */
package com.drasatro.duck.feature.skin

import com.drasatro.duck.manager.HttpSkin
import com.drasatro.duck.manager.QiniuManager
import com.drasatro.duck.util.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SkinEditUploadListener(
    private val scope:CoroutineScope,
    private val activity: SkinEditActivity2
):QiniuManager.OnUploadListener{
    override fun success() {
        scope.launch {
            val uploadSkin = HttpSkin.updateShareSkinBean(activity.entity)
            if (uploadSkin == null) {
                toast { "修改失败，请检查网络" }
            }
        }
    }

    override fun failed() {
        toast { "上传图片失败，请检查网络" }
        activity.dismissDialogStatus(2, "上传失败")
    }
}

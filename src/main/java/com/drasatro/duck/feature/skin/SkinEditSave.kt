/*
 * Writes the edit screen's choices into its skin entity and saves the skin to the local database.
 * For a server skin it first sends the skin to the server, and a null reply stops the save. After
 * saving, it stores the skin ids in key-value storage, logs analytics events, reloads skins, posts
 * EventSkin and closes the activity. Everything runs on the Default dispatcher except the final
 * finish, which switches to Main.
 */
package com.drasatro.duck.feature.skin

import com.drasatro.duck.R
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.enums.MedalType
import com.drasatro.duck.event.EventSkin
import com.drasatro.duck.feature.hym.HymMedalHelper
import com.drasatro.duck.helper.db.SkinDBHelper
import com.drasatro.duck.manager.HttpSkin
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.runMainThread
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.SwitchDuck
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun saveSkinEdit(activity: SkinEditActivity2) {
    return withContext(Dispatchers.Default){
        // The four colours come from settings 2 to 5 in that order, joined by commas, giving a
        // value like "a,b,c,d".
        activity.entity.colors = activity.settingList[2].curColorValue + "," +
                activity.settingList[3].curColorValue + "," +
                activity.settingList[4].curColorValue + "," +
                activity.settingList[5].curColorValue
        // When the custom background switch is off, all three background fields are cleared, so
        // the saved skin has no background.
        if (activity.findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked) {
            var colorType = activity.settingList[1].curColorType
            val colorValue = activity.settingList[1].curColorValue ?: ""
            // Type 1 takes the original skin's background type unless that type is 0. For example,
            // an original bgType of 3 is saved as 3, while an original of 0 keeps 1.
            if (colorType == 1) {
                colorType = if (activity.initEntity.bgType == 0) 1 else activity.initEntity.bgType
            }
            activity.entity.bgType = colorType
            activity.entity.bgValue = colorValue
            activity.entity.cardColor = activity.cardColor
        } else {
            activity.entity.bgType = 0
            activity.entity.bgValue = ""
            activity.entity.cardColor = ""
        }

        // A non-numeric localId is saved under the same id.
        if (!RegexUtils.isNumber(activity.entity.localId)) {
            TLog.e("SkinEditActivity", "------------- save : 222" + activity.entity)
            if (with(SkinManager) { activity.entity.isServer() }) {
                val uploadSkin = HttpSkin.updateShareSkinBean(activity.entity)
                if (uploadSkin == null) {
                    runMainThread {
                        toast { "修改失败，请检查网络" }
                    }
                    // Returning here skips the database save, medal unlock, reload and finish, so
                    // the screen stays open.
                    return@withContext
                }
            }
            SkinDBHelper.save(activity.entity)
        } else {
            // When nothing has changed, nothing is written to the database.
            if (activity.initEntity == activity.entity) {
                //仅夜间模式
                if (activity.initEntity.nightMode != activity.entity.nightMode) {
                    MMKVUtil.put(appendGuid("night_skin_night_mode"), activity.entity.nightMode)
                    SkinManager.nightSkin.nightMode = activity.entity.nightMode
                }
            } else {
                TLog.e(
                    "SkinEditActivity",
                    "------------- save :  111" + activity.entity + "  init:" + activity.initEntity
                )
                // A fresh id makes the edited copy a new record, so the record with the numeric id
                // is left unchanged.
                activity.entity.localId = Common.uuid()
                if (with(SkinManager) { activity.entity.isServer() }) {
                    val uploadSkin = HttpSkin.updateShareSkinBean(activity.entity)
                    if (uploadSkin == null) {
                        toast { "修改失败，请检查网络" }
                        return@withContext
                    }
                }
                SkinDBHelper.save(activity.entity)
            }
        }
        HymMedalHelper.unLock(MedalType.CHANGE_SKIN)
        MMKVUtil.put(appendGuid("skin_localId"), activity.entity.localId)
        // Only night mode 1 updates the last light skin id. The other values are logged, with -1
        // reported as the follow-system option.
        if (activity.entity.nightMode == 1) {
            MMKVUtil.put(appendGuid("last_light_skin_id"), activity.entity.localId)
        } else {
            UMUtils.onEvent("skin_darkmode", if (activity.entity.nightMode == -1) "跟随系统" else "始终保持")
        }

        // One analytics event is sent for each recorded edit.
        for (edit in activity.umEditMap) {
            UMUtils.onEvent("skin_edit", UMUtils.getSkinEditStr(edit))
        }
        if (activity.fromShare) {
            UMUtils.onEvent("skin_success", "导入")
        } else {
            UMUtils.onEvent("skin_success", if (activity.entity.name.isNullOrEmpty()) "用户自定义" else activity.entity.name)
        }
        // The reload is called with post = false, and the EventSkin event is posted on the next
        // line.
        SkinManager.reloadSkin(post = false) //重新加载皮肤
        EventBus.getDefault().post(EventSkin())

        withContext(Dispatchers.Main){
            activity.finish()
        }
    }
}

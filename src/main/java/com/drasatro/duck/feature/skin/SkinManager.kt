/*
 * Holds the app's active skin as a single object and turns it into colors, drawables and
 * color-state lists for views. A persisted skin id is read from MMKV and resolved against the skin
 * database, a custom list or two built-in beans. reloadSkin then unpacks it into colorMap, which
 * the theme getters read. The other getters pick fixed light or dark values from whether the
 * active skin counts as night mode. Selector and shape builders sample those getters when they are
 * called, so drawables built before a skin change keep the old colors, and changes are announced
 * through EventBus and the app's own post helper so screens can rebuild.
 */
package com.drasatro.duck.feature.skin

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.palette.graphics.Palette

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.bumptech.glide.Glide
import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.event.Event
import com.drasatro.duck.event.EventSkin
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.SkinDBHelper
import com.drasatro.duck.helper.db.SkinFreeFreeDBHelper
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.color
import com.drasatro.duck.util.color2Hex
import com.drasatro.duck.util.context
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.dpF
import com.drasatro.duck.util.dpToPx
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.runMainThread
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.color
import com.drasatro.duck.util.ext.generateColorStateList
import com.drasatro.duck.util.ext.generateStateListDrawable
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.post

import org.greenrobot.eventbus.EventBus

object SkinManager {
    const val TAG = "SkinManager"

    init {
        0.addFlags(1)
    }

    const val SKIN_DEFAULT = 0
    const val SKIN_PINK = 1
    const val THEME_LIGHT = "theme_light"
    const val THEME_DARK = "theme_dark"
    const val HEATMAP_DARK = "heatmap_dark"
    const val HEATMAP_TEXT = "heatmap_text"
    const val CARD_BACKGROUND = "card_background"
    const val IMAGE_BACKGROUND = "image_background"
    const val TEXT_DARK = "text_dark"

    /**
     * Keyed by the string constants above and filled by reloadSkin or changeSkin; the colorXxx
     * getters read it and fall back to 0, which is fully transparent in ARGB, when a key is
     * absent.
     */
    val colorMap = mutableMapOf<String, Int>()
    /**
     * Same value as an int and as a hex string; reloadSkin stores the int form for bgType 0 and 1.
     */
    const val COLOR_DEFAULT_BG = 0xFFF0F2F5.toInt()
    const val COLOR_DEFAULT_BG_HEX = "FFF0F2F5"
    /**
     * Built once when the object initializes, so the value read from MMKV here is not read again
     * unless the property is reassigned; getSkinById returns this bean when its id is requested
     * and no enabled database row exists for that id.
     */
    var nightSkin: SkinBean =
        SkinBean("0", "", 0L, "暗夜模式", 0, MMKVUtil.get("night_skin_night_mode".appendGuid(), 2), "FF292C30", 2, "FF12151A", "FFFFD54F,FFA89376,FFEFB255,CCFFFFFF", "", "", "", "", 0, "")
    /**
     * Fallback for every lookup that finds nothing; its localId also serves as the default
     * persisted skin id, which is why reloadSkin can apply the non-null assertion to it.
     */
    var defaultSkin: SkinBean =
        SkinBean("1", "", 0L, "官方主题", 0, 1, "", 0, "", "FFFFD54F,FFA89376,FFEFB255,FFBF8700","","","","",0,"")
    /**
     * Replaced from SkinDBHelper.queryByUser on every getSkinById call, so it reflects the
     * database as of the most recent lookup.
     */
    var customList = listOf<SkinBean>()
    /**
     * Active skin, read by every night-mode check; the init block below replaces this starting
     * value with the persisted skin before any getter can be reached.
     */
    var skinBean: SkinBean = defaultSkin // 皮肤
    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * below colorMap, nightSkin, defaultSkin and skinBean; placed higher, reloadSkin would see
     * them uninitialized. Passing isInit=true skips the equality early return, so colorMap is
     * always filled at startup.
     */
    init {
        reloadSkin(true, true)
    }

    /**
     * Writes a fixed palette into colorMap without touching skinBean, so night-mode getters are
     * not affected. An unknown skinType leaves colorMap as it was but is still persisted and still
     * posts both events. Here IMAGE_BACKGROUND receives a drawable resource id, whereas reloadSkin
     * stores a color int under the same key.
     */
    fun changeSkin(skinType: Int) {
        when (skinType) {
            SKIN_PINK -> {
                colorMap[THEME_LIGHT] = 0xFFFEA6CE.toInt()
                colorMap[THEME_DARK] = 0xFFFF6A8E.toInt()
                colorMap[HEATMAP_DARK] = 0xFFFF6A8E.toInt()
                colorMap[HEATMAP_TEXT] = 0xCC9252AF.toInt()
                colorMap[CARD_BACKGROUND] = 0x99FFFFFF.toInt()
                colorMap[IMAGE_BACKGROUND] = R.drawable.shape_skin_test
                colorMap[TEXT_DARK] = 0xFFE799BD.toInt()
            }
            SKIN_DEFAULT -> {
                colorMap[THEME_LIGHT] = 0xFFFFD54F.toInt()
                colorMap[THEME_DARK] = 0xFFFFCA00.toInt()
                colorMap[HEATMAP_DARK] = 0xFFEFB255.toInt()
                colorMap[HEATMAP_TEXT] = 0xFFBF8700.toInt()
                colorMap[CARD_BACKGROUND] = 0xFFFFFFFF.toInt()
                colorMap[IMAGE_BACKGROUND] = R.drawable.shape_background
                colorMap[TEXT_DARK] = 0xFFB8A181.toInt()
            }
        }
        // reloadSkin reads a different key, so the value stored here is not picked up by it.
        MMKVUtil.put("skin_type", skinType)
        // Two notifications go out: one through the app's post helper and one on the default
        // EventBus.
        post(Event(Event.TYPE_UPDATE_SKIN))
        EventBus.getDefault().post(EventSkin())
    }

    /**
     * Resolves the persisted skin id to a bean and unpacks it into colorMap. Outside
     * initialization, a skin whose nightMode is -1 follows the system: when the system is in light
     * mode, the last stored light skin is loaded instead. If the resolved bean equals the current
     * skinBean, the method returns early, leaving colorMap untouched and posting no event.
     * Example: the stored skin has nightMode -1 and the system is light, so the bean stored under
     * the last light skin id becomes active.
     */
    fun reloadSkin(isInit: Boolean = false, post: Boolean = true) {
        val skinId = MMKVUtil.get("skin_localId".appendGuid(), defaultSkin.localId!!)
        var tempSkin = getSkinById(skinId)
        if (!isInit) {
            TLog.e(TAG, "skin.nightMode:${tempSkin.nightMode}")
            if (tempSkin.nightMode == -1) {
                TLog.e(TAG, "skin.nightMode-isSystemNightMode:${isSystemNightMode()}")
                if (!isSystemNightMode()) {
                    // Falls back to the default skin's id when no light skin id has been stored.
                    val lastLightSkinId = MMKVUtil.get("last_light_skin_id".appendGuid(), defaultSkin.localId!!)
                    tempSkin = getSkinById(lastLightSkinId)
                }
            }
            TLog.e(TAG, " skin == skinBean:${tempSkin == skinBean}")
            if (tempSkin == skinBean) {
                return
            }
        }
        skinBean = tempSkin
        // colors must hold at least four comma-separated hex values, ordered as theme light, theme
        // dark, heatmap dark and heatmap text; with fewer entries the index reads below throw
        // IndexOutOfBoundsException. pickImageColor writes exactly four in this order.
        val colorList = skinBean.colors.split(",").map { it.hex2Color() }
        colorMap[THEME_LIGHT] = colorList[0]
        colorMap[THEME_DARK] = colorList[1]
        colorMap[HEATMAP_DARK] = colorList[2]
        colorMap[HEATMAP_TEXT] = colorList[3]
        colorMap[CARD_BACKGROUND] = skinBean.cardColor.hex2Color()
        // bgType 3 and any unrecognised value store 0 here; image skins draw their background
        // through loadSkinBackground instead.
        colorMap[IMAGE_BACKGROUND] = when (skinBean.bgType) {
            0, 1 -> COLOR_DEFAULT_BG
            2 -> skinBean.bgValue.hex2Color()
            else -> 0
        }
        // Passing post=false lets a caller refresh colorMap without notifying subscribers.
        if (post) {
            EventBus.getDefault().post(EventSkin())
        }
    }

    /**
     * Every call first reloads customList from the database. A non-numeric id is looked up only in
     * customList. A numeric id returns its database row when that row's isEnable is non-zero.
     * Otherwise nightSkin's id maps to nightSkin and any other id to defaultSkin. Example: a
     * numeric id whose row is missing or disabled yields defaultSkin unless it equals
     * nightSkin.localId.
     */
    fun getSkinById(skinId: String): SkinBean {
        customList = SkinDBHelper.queryByUser()
        if (!RegexUtils.isNumber(skinId)) {
            return customList.find { it.localId == skinId } ?: defaultSkin
        }
        SkinDBHelper.queryById(skinId)?.let {
            if (it.isEnable != 0) {
                return it
            }
        }
        return if (skinId == nightSkin.localId) nightSkin else defaultSkin
    }

    /**
     * Any nightMode other than 1 counts as night, including -1. A follow-system skin therefore
     * gets the dark palette whenever it stays active, and reloadSkin handles the system check by
     * swapping beans instead.
     */
    fun isNightMode() = skinBean.nightMode != 1

    fun isDefaultSkin() = skinBean.localId == "1"

    /**
     * 3 is the bgType that loadSkinBackground treats as an image path and that pickImageColor
     * assigns.
     */
    fun isBgImageSkin() = skinBean.bgType == 3

    /**
     * A skin counts as VIP when its flags carry 1 or its id is not numeric, so every skin for
     * which isCustom is true is VIP here.
     */
    fun isVipSkin() = skinBean.flags.hasFlags(1) || !RegexUtils.isNumber(skinBean.localId)

    /**
     * True only when flag 2 is set, freeRequest is non-empty, the user is not VIP, and there is no
     * active free record (none stored, isEnable "0", or expireDate before curTime()). expireDate
     * is compared with curTime() as strings, so the ordering holds only when both use the same
     * fixed-width format. The logging lines recompute the same parts for diagnostics and do not
     * affect the result.
     */
    fun SkinBean.isFreeLimitSkin(): Boolean {
        val freeBean = SkinFreeFreeDBHelper.queryBySkinId(localId)
        TLog.e("logcat", "=============isFreeSkin")
        TLog.e("logcat", "=============this.flags.hasFlags(SkinBean.FLAG_IS_FREE)：${this.flags.hasFlags(2)}   ${this.flags}  ：2")
        TLog.e("logcat", "=============!VIPHelper.isVIP()：${!VIPHelper.isVIP()}")
        TLog.e("logcat", "=============freeBean == null：${freeBean == null}")
        TLog.e("logcat", "=============freeBean.isEnable==\"0\"：${freeBean?.isEnable == "0"}")
        TLog.e("logcat", "=============freeBean.expireDate < curTime()：${(freeBean?.expireDate ?: "") < curTime()}")
        TLog.e("logcat", "=============(freeBean == null || freeBean.isEnable==\"0\" || freeBean.expireDate< curTime())：${freeBean == null || freeBean.isEnable == "0" || freeBean.expireDate < curTime()}")
        return if (this.flags.hasFlags(2) && !this.freeRequest.isNullOrEmpty() && !VIPHelper.isVIP()) {
            (freeBean == null || freeBean.isEnable == "0" || freeBean.expireDate < curTime())
        } else {
            false
        }
    }

    /**
     * Only skins with flag 2 can count as unlocked. They do when a free record is enabled ("1")
     * and expires after curTime(), or when freeRequest is empty. Unlike isFreeLimitSkin, this does
     * not consult VIP status; processAutoChangeSkin checks that separately.
     */
    fun SkinBean.isUnLockSkin(): Boolean {
        val freeBean = SkinFreeFreeDBHelper.queryBySkinId(localId)
        return if (this.flags.hasFlags(2)) {
            (freeBean != null && freeBean.isEnable == "1" && freeBean.expireDate > curTime()) || this.freeRequest.isNullOrEmpty()
        } else {
            false
        }
    }

    /**
     * Reads only the night bits of uiMode in the context's current configuration, so the result
     * follows the system dark theme as that context sees it.
     */
    fun isSystemNightMode(): Boolean {
        return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * This getter and the five after it read colorMap and return 0, fully transparent, when the
     * key has not been filled.
     */
    @JvmStatic
    fun colorThemeLight(): Int {
        return colorMap[THEME_LIGHT] ?: 0
    }

    @JvmStatic
    fun colorThemeDark(): Int {
        return colorMap[THEME_DARK] ?: 0
    }

    @JvmStatic
    fun colorHeatmapDark(): Int {
        return colorMap[HEATMAP_DARK] ?: 0
    }

    @JvmStatic
    fun colorHeatmapText(): Int {
        return colorMap[HEATMAP_TEXT] ?: 0
    }

    @JvmStatic
    fun colorCardBackground(): Int {
        return colorMap[CARD_BACKGROUND] ?: 0
    }

    /**
     * Returns whatever was stored last: a color int after reloadSkin, a drawable resource id after
     * changeSkin.
     */
    @JvmStatic
    fun imageBackground(): Int {
        return colorMap[IMAGE_BACKGROUND] ?: 0
    }

    /**
     * The textLevel getters keep one alpha per level and only swap the base, black for day skins
     * and white for night skins; alpha falls from CC at level 1 to 1A at level 9, while
     * textSolidLevel4 is an opaque gray pair instead.
     */
    @JvmStatic
    fun textLevel1(): Int {// 提示色
        return if (isNightMode()) 0xCCFFFFFF.toInt() else 0xCC000000.toInt()
    }

    @JvmStatic
    fun textLevel2(): Int {//占位符_标题_logo  次要内容信息
        return if (isNightMode()) 0xBAFFFFFF.toInt() else 0xBA000000.toInt()
    }

    @JvmStatic
    fun textLevel3(): Int {//内容信息文字
        return if (isNightMode()) 0xABFFFFFF.toInt() else 0xAB000000.toInt()
    }

    @JvmStatic
    fun textLevel4(): Int {//标题文字_输入框内容
        return if (isNightMode()) 0x99FFFFFF.toInt() else 0x99000000.toInt()
    }

    @JvmStatic
    fun textSolidLevel4(): Int {//标题_输入框_字段文字
        return if (isNightMode()) 0xFFAAAAAA.toInt() else 0xFF666666.toInt()
    }


    @JvmStatic
    fun textLevel5(): Int {//占位符文字
        return if (isNightMode()) 0x78FFFFFF.toInt() else 0x78000000.toInt()
    }

    @JvmStatic
    fun textLevel6(): Int {//弹窗文字
        return if (isNightMode()) 0x66FFFFFF.toInt() else 0x66000000.toInt()
    }

    @JvmStatic
    fun textLevel7(): Int {//占位符文字
        return if (isNightMode()) 0x54FFFFFF.toInt() else 0x54000000.toInt()
    }

    @JvmStatic
    fun textLevel8(): Int {//占位符文字
        return if (isNightMode()) 0x33FFFFFF.toInt() else 0x33000000.toInt()
    }

    @JvmStatic
    fun textLevel9(): Int {//占位符文字
        return if (isNightMode()) 0x1AFFFFFF.toInt() else 0x1A000000.toInt()
    }

    /**
     * Unlike the textLevel getters, the alpha differs between modes: 66 over white at night, 4C
     * over black by day.
     */
    @JvmStatic
    fun textBlackT3(): Int {//深色模式下的黑色透明度
        return if (isNightMode()) 0x66FFFFFF else 0x4C000000
    }

    /**
     * white and black swap in night mode, so white() is opaque black at night and black() opaque
     * white; use them for colors that must follow the skin rather than stay fixed.
     */
    @JvmStatic
    fun white(): Int {// FFFFFFFF
        return if (isNightMode()) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
    }

    @JvmStatic
    fun black(): Int {//FF000000
        return if (isNightMode()) 0xFFFFFFFF.toInt() else 0xFF000000.toInt()
    }

    /**
     * Opaque white by day but translucent black at night.
     */
    @JvmStatic
    fun textOnBg(): Int {//背景上的文字。。。
        return if (isNightMode()) 0xB3000000.toInt() else 0xFFFFFFFF.toInt()
    }

    @JvmStatic
    fun iconUnselected1(): Int {//未选中的tab
        return if (isNightMode()) 0x4CFFFFFF else 0x4C000000
    }

    @JvmStatic
    fun iconUnselected2(): Int {//未选中的tab
        return if (isNightMode()) 0x4CFFFFFF else 0x4C000000
    }

    @JvmStatic
    fun point(): Int {//点的颜色
        return if (isNightMode()) 0x33FFFFFF else 0x12000000
    }

    @JvmStatic
    fun line1(): Int {//线的颜色
        // Opaque at night but translucent by day, so the line reads differently over layered
        // backgrounds in the two modes.
        return if (isNightMode()) 0xFF12151A.toInt() else 0x1A000000
    }

    @JvmStatic
    fun line2(): Int {//线的颜色
        return if (isNightMode()) 0x1affffff else 0x1A000000
    }

    @JvmStatic
    fun blurColor(): Int {//纹理层叠底色
        return if (isNightMode()) 0x4C000000 else 0x4Cffffff
    }

    @JvmStatic
    fun none(): Int {// 该色值无需配置
        return if (isNightMode()) 0x33FFFFFF else 0x33000000
    }

    @JvmStatic
    fun buttonChoose(): Int {//记录弹出.输入.选择底色 归档输入数级选择框
        return if (isNightMode()) 0x33000000 else 0x0A000000
    }

    @JvmStatic
    fun buttonEnter(): Int {//输入框边框色
        return if (isNightMode()) 0x1AFFFFFF else 0x1A000000
    }

    @JvmStatic
    fun buttonExplain(): Int {// 图例背景
        return if (isNightMode()) 0x45FFFFFF else 0x45000000
    }

    @JvmStatic
    fun buttonNavBar(): Int {// 按钮窗体
        return if (isNightMode()) 0x26FFFFFF else 0x1A000000
    }

    @JvmStatic
    fun billTicketOutLet(): Int {// 票根底色 支出 负开销
        return if (isNightMode()) 0x33000000 else 0xCCFFFFFF.toInt()
    }

    @JvmStatic
    fun billTicketInLet(): Int {// 票根底色 收入 正开销
        return if (isNightMode()) 0x33000000 else 0x1A000000
    }

    /**
     * bgBase and bgCard are fixed pairs and do not follow the skin's cardColor; only
     * colorCardBackground returns that.
     */
    @JvmStatic
    fun bgBase(): Int {// 基础背景
        return if (isNightMode()) 0xFF12151a.toInt() else 0xFFF0F2F5.toInt()
    }

    @JvmStatic
    fun bgCard(): Int {// card 卡片背景
        return if (isNightMode()) 0xff292C30.toInt() else 0xFFFFFFFF.toInt()
    }

    @JvmStatic
    fun bgMask(): Int {// mask 面板遮罩
        return if (isNightMode()) 0x99000000.toInt() else 0x66000000
    }

    @JvmStatic
    fun bgButton1(): Int {// 按钮背景-1
        return if (isNightMode()) 0x33000000 else 0x0A000000
    }

    @JvmStatic
    fun bgButton2(): Int {// 按钮背景-2
        return if (isNightMode()) 0x99000000.toInt() else 0x0D000000
    }

    @JvmStatic
    fun bgSurfaceBase(): Int {// surface 悬浮基层
        return if (isNightMode()) 0x33000000 else 0x05000000
    }

    @JvmStatic
    fun bgOnBodyBase1(): Int {//正文基础-1
        return if (isNightMode()) 0x99000000.toInt() else 0x0A000000
    }

    @JvmStatic
    fun bgLabel(): Int {// label 标签
        return if (isNightMode()) 0x0AFFFFFF else 0x0A000000
    }

    @JvmStatic
    fun bgOnBodyBase2(): Int {//正文基础-2
        return if (isNightMode()) 0x08FFFFFF else 0x33FFFFFF
    }

    @JvmStatic
    fun bgIconUnselected1(): Int {// 图标基础-1
        return if (isNightMode()) 0x0AFFFFFF else 0x0A000000
    }

    @JvmStatic
    fun bgIconUnselected2(): Int {// 图标基础-2
        return if (isNightMode()) 0x0AFFFFFF else 0x0A000000
    }

    @JvmStatic
    fun bgIconSelected(): Int {// 选中状态
        return if (isNightMode()) 0x33FFFFFF else 0x33000000
    }

    @JvmStatic
    fun bgIconNone(): Int {// 漂浮背景(慎用)
        return if (isNightMode()) 0x33FFFFFF else 0x33000000
    }



    @JvmStatic
    fun accountMore(): Int {// 漂浮背景(慎用)
        return if (isNightMode()) 0x33FFFFFF else 0x1A000000
    }


    @JvmStatic
    fun buttonUnClickable(): Int {// 不可点击
        return if (isNightMode()) 0x1affffff else 0x1A000000
    }

    @JvmStatic
    fun bgTagDelete(): Int {// 布谷鸟评论长按删除
        return if (isNightMode()) 0xFF555555.toInt() else 0xFFE0E0E0.toInt()
    }

    @JvmStatic
    fun bgArchivedCancel(): Int {// 归档球作废
        return if (isNightMode()) 0xE62E2E2E.toInt() else 0xE6D1D1D1.toInt()
    }

    @JvmStatic
    fun bgSubClassifyUnSelected(): Int {// 二级分类未选中
        return if (isNightMode()) 0xFF333333.toInt() else 0xFFCCCCCC.toInt()
    }

    /**
     * The day value is 0, fully transparent, so the mask only shows at night.
     */
    @JvmStatic
    fun bgImageMask(): Int {// 图片mask
        return if (isNightMode()) 0x33000000 else 0x00000000
    }

    @JvmStatic
    fun bgSloganBorder(): Int {// slogan 卡片边框 交易类型选择
        return if (isNightMode()) 0xFF444444.toInt() else 0xFFDDDDDD.toInt()
    }

    @JvmStatic
    fun solidArchivedDrag(): Int {
        return if (isNightMode()) 0xFF292C30.toInt() else 0xFFE8E8E8.toInt()
    }

    @JvmStatic
    fun solidPoint(): Int {
        return if (isNightMode()) 0xFFB7A181.toInt() else 0xFFFADBAF.toInt()
    }

    @JvmStatic
    fun tabbarIconUnselected(): Int {//tabbar 未选中图标基础
        return if (isNightMode()) 0x1FFFFFFF else 0x1F000000
    }

    /**********************************************  自定义 draw方法  */


    @JvmStatic
    fun ImageView.loadSkinBackground() {
        // Resets the foreground to a transparent shape first, because a reused ImageView may still
        // carry the tinted overlay from an earlier image skin; View foregrounds need API 23 (M),
        // hence the version checks. bgType 0 and 1 show the plain background shape, 2 tints it
        // with bgValue, 3 loads an image, and any other value leaves the current image in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable(R.drawable.shape_transparent)?.let {
                foreground = it
            }
        }
        when (skinBean.bgType) {
            0, 1 -> setImageResource(R.drawable.shape_background)
            2 -> {
                setImageResource(R.drawable.shape_background)
                // drawable here is the ImageView's own drawable, the shape just set, not the
                // drawable() helper used above.
                drawable.tint(skinBean.bgValue.hex2Color())
            }
            3 -> {
                try {
                    // Image skins store bgValue as "path#DUCK#hexColor"; without the separator the
                    // whole string is the path and the overlay falls back to gray_DDDDDD with
                    // color(0.4f). Example: "/x/a.jpg#DUCK#66DDDDDD", as written by
                    // pickImageColor, loads /x/a.jpg under a 66DDDDDD overlay.
                    val tempPair = skinBean.bgValue.split("#DUCK#").let {
                        if (it.size > 1) {
                            it[0] to it[1].hex2Color()
                        } else {
                            it[0] to R.color.gray_DDDDDD.color(0.4f)
                        }
                    }
                    // Glide loads asynchronously, so the overlay below is set before the image
                    // appears; any exception thrown in this branch is swallowed, leaving the view
                    // showing whatever it had before.
                    Glide.with(this.context).load(tempPair.first).into(this)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        drawable(R.drawable.shape_white)?.tint(tempPair.second)?.let {
                            foreground = it
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
    @JvmStatic
    fun View.loadSkinColor(color: Int) {
        // TextView is tested first, so TextView subclasses such as EditText and Button get text
        // and compound-drawable tinting; only views that are neither TextView nor ImageView have
        // their background tinted.
        when(this){
            is TextView -> {
                setTextColor(color)
                compoundDrawables.forEach {
                    it?.tint(color)
                }
            }
            is ImageView -> {
                drawable?.tint(color)
            }
            else -> {
                background?.tint(color)
            }
        }
    }


    /**
     * Builds an image skin from a picture file without persisting it. Palette extracts the
     * dominant, muted, dark-vibrant and light-vibrant colors, stored in that order so reloadSkin
     * maps them to theme light, theme dark, heatmap dark and heatmap text. If the file cannot be
     * decoded, decodeFile returns null and all four colors become white; any swatch missing from
     * the palette also falls back to white.
     */
    fun pickImageColor(path: String): SkinBean {
        val drawableColor = BitmapFactory.decodeFile(path)?.let { Palette.from(it).generate() }
        val colorList: MutableList<Int> = mutableListOf()
        colorList.add(drawableColor?.getDominantColor(Color.WHITE) ?: Color.WHITE)
        colorList.add(drawableColor?.getMutedColor(Color.WHITE) ?: Color.WHITE)
        colorList.add(drawableColor?.getDarkVibrantColor(Color.WHITE) ?: Color.WHITE)
        colorList.add(drawableColor?.getLightVibrantColor(Color.WHITE) ?: Color.WHITE)
        return SkinBean().apply {
            localId = Common.uuid()
            bgType = 3
            // The "#DUCK#" separator and overlay hex match what loadSkinBackground parses for
            // bgType 3.
            bgValue = "${path}#DUCK#66DDDDDD"
            colors = colorList.map { it.color2Hex() }.joinToString(",")
            cardColor = "99FFFFFF"
        }
    }

    /**
     * A ColorStateList takes the first state set that matches, so rows run from specific to
     * general. Colors are sampled when the list is built, so callers must rebuild it after a skin
     * change; the same holds for every builder below.
     */
    fun getColorEnableThemeDarkAndLevel8(): ColorStateList {
        return generateColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ), intArrayOf(colorThemeDark(), textLevel8())
        )
    }

    /**
     * Enabled and unselected gives textLevel1, enabled and selected gives the theme color, and
     * disabled gives textLevel8 whatever the selection.
     */
    fun color_selector_black_yellow(): ColorStateList {
        return generateColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_selected, android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_selected, android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ), intArrayOf(textLevel1(), colorThemeLight(), textLevel8()))
    }

    fun color_selector_yellow_gray(): ColorStateList {
        return generateColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_enabled)
            ), intArrayOf(textLevel8(), colorThemeLight()))
    }

    /**
     * Disabled views and enabled unselected views both get textOnBg; the last row then matches
     * only views that are enabled and selected, which get the theme color.
     */
    fun color_selector_white_yellow(): ColorStateList {
        return generateColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_enabled)
            ), intArrayOf(textOnBg(), textOnBg(), colorThemeLight()))
    }
    fun color_selector_666666_333333(): ColorStateList {
        return generateColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_selected)
            ), intArrayOf(textLevel4(), textLevel1()))
    }

    fun color_selector_999999_333333(): ColorStateList {
        return generateColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_selected)
            ), intArrayOf(textLevel6(), textLevel1()))
    }

    fun color_selector_confirm_yellow_gray2(): ColorStateList {
        return generateColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_selected),
            ), intArrayOf(textLevel6(),colorThemeLight()))
    }

    /**
     * Pressed keys use bgBase and released keys use white(), which is opaque black at night.
     */
    fun selector_keyboard_calc(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(android.R.attr.state_pressed) to drawable(R.drawable.shape_background_radius_14).tint(
                bgBase()
            ),
            intArrayOf(-android.R.attr.state_pressed) to drawable(R.drawable.shape_background_radius_14).tint(
                white()
            )
        )
    }

    fun selector_round_border_gray_yellow(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.shape_round_border_ffca00).tint(
                colorThemeLight()
            ),
            intArrayOf(-android.R.attr.state_selected) to drawable(R.drawable.shape_round_border_ffca00).tint(
                textLevel6()
            )
        )
    }

    /**
     * Selected or checked both give the filled shape; the empty state set matches any state, so it
     * must stay last or it would hide the other rows.
     */
    fun selector_radiobox(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.shape_radiobox_pressed).tint(
                colorThemeLight()
            ),
            intArrayOf(android.R.attr.state_checked) to drawable(R.drawable.shape_radiobox_pressed).tint(
                colorThemeLight()
            ),
            intArrayOf() to drawable(R.drawable.shape_radiobox_normal).tint(
                colorThemeLight()
            )
        )
    }

    /**
     * Unselected tabs fall through to a fully transparent drawable.
     */
    fun selector_trend_tab(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.shape_round_white_radius_5).tint(
                bgCard()
            ),
            intArrayOf() to ColorDrawable(Color.TRANSPARENT)
        )
    }

    /**
     * The disabled state uses the theme color passed through alpha(0.4f), so the button keeps the
     * skin's hue but appears faded.
     */
    fun selector_confirm_yellow_round(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(-android.R.attr.state_enabled) to drawable(R.drawable.shape_round_light_yellow).tint(
                colorThemeLight().alpha(0.4f)
            ),
            intArrayOf(android.R.attr.state_enabled) to drawable(R.drawable.shape_round_light_yellow).tint(
                colorThemeLight()
            )
        )
    }

    fun selector_tag(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(-android.R.attr.state_selected) to drawable(R.drawable.shape_round_bg_4dp).tint(
                bgButton1()
            ),
            intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.shape_round_tag_4dp).tint(colorThemeLight())
        )
    }

    /**
     * The enabled check sits in the first two rows, so a disabled box falls to the third row and
     * shows the disabled shape whether or not it is selected.
     */
    fun selector_checkbox(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(
                android.R.attr.state_selected,
                android.R.attr.state_enabled
            ) to drawable(R.drawable.shape_checkbox_checked).tint(colorThemeLight()),
            intArrayOf(
                -android.R.attr.state_selected,
                android.R.attr.state_enabled
            ) to drawable(R.drawable.shape_checkbox_uncheck3).tint(black()),
            intArrayOf(-android.R.attr.state_enabled) to drawable(R.drawable.shape_checkbox_checked_unenable).tint(textLevel8())
        )
    }

    /**
     * Unlike selector_checkbox, this ignores the enabled state, so a disabled box keeps its
     * selection look.
     */
    fun selector_checkbox3(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(-android.R.attr.state_selected) to drawable(R.drawable.shape_checkbox_uncheck3).tint(black()),
            intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.shape_checkbox_checked).tint(
                colorThemeLight()
            )
        )
    }

    /**
     * Matches selector_tag except for the shape used in the selected state.
     */
    fun selector_no_limit_tag(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(-android.R.attr.state_selected) to drawable(R.drawable.shape_round_bg_4dp).tint(
                bgButton1()
            ),
            intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.shape_round_tag_white_4dp).tint(
                colorThemeLight()
            )
        )
    }

    /**
     * The disabled row comes first, so a disabled point shows the theme-colored circle regardless
     * of selection.
     */
    fun selector_capital_helper_point(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(-android.R.attr.state_enabled) to drawable(R.drawable.shape_circle_base_color).tint(
                colorThemeLight()
            ),
            intArrayOf(
                android.R.attr.state_enabled,
                android.R.attr.state_selected
            ) to drawable(R.drawable.shape_round_border_ffca00).tint(colorThemeLight()),
            intArrayOf(
                android.R.attr.state_enabled,
                -android.R.attr.state_selected
            ) to drawable(R.drawable.shape_round_gray_e0e0e0).tint(textLevel9())
        )
    }

    fun selector_dash_circle(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.shape_dash_circle_yellow).tint(
                colorThemeLight()
            ),
            intArrayOf(-android.R.attr.state_selected) to drawable(R.drawable.shape_dash_circle_gray).tint(textLevel9())
        )
    }

    /**
     * Disabled buttons use buttonUnClickable, translucent black by day and translucent white at
     * night.
     */
    fun select_btn_enable(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(android.R.attr.state_enabled) to drawable(R.drawable.shape_round_basecolor).tint(
                colorThemeLight()
            ),
            intArrayOf(-android.R.attr.state_enabled) to drawable(R.drawable.shape_round_gray_dcdee0).tint(
                buttonUnClickable())
        )
    }

    /**
     * The unselected state uses a new oval border from shape_border_calendar_filter rather than a
     * tinted resource.
     */
    fun selector_calendar_filter(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.ic_calendar_show_selected).tint(colorThemeLight()),
            intArrayOf(-android.R.attr.state_selected) to shape_border_calendar_filter()
        )
    }

    /**
     * At night, selected and unselected dots both use the theme color, the unselected one through
     * alpha(0.56f); by day they use white(), which is opaque white in a day skin.
     */
    fun selector_circle_privacy_pwd(): StateListDrawable {
        if (isNightMode()) {
            return generateStateListDrawable(
                intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.shape_circle_white).tint(colorThemeLight()),
                intArrayOf(-android.R.attr.state_selected) to drawable(R.drawable.shape_circle_white).tint(colorThemeLight().alpha(0.56f))
            )
        } else {
            return generateStateListDrawable(
                intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.shape_circle_white).tint(white()),
                intArrayOf(-android.R.attr.state_selected) to drawable(R.drawable.shape_circle_white).tint(
                    white().alpha(0.56f)
                )
            )
        }
    }

    /**
     * The unselected drawable is used untinted, so it does not follow the skin.
     */
    fun selector_indicator_basecolor(): StateListDrawable {
        return generateStateListDrawable(
            intArrayOf(android.R.attr.state_selected) to drawable(R.drawable.shape_indicator_theme_color).tint(
                colorThemeLight()
            ),
            intArrayOf(-android.R.attr.state_selected) to drawable(R.drawable.shape_indicator_unselected)
        )
    }

    /**
     * Pressed or disabled gives textLevel8; the empty set catches every other state and yields the
     * fixed red resource.
     */
    fun color_select_red_light(): ColorStateList {
        return generateColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf()
            ),
            intArrayOf(textLevel8(), textLevel8(), color(R.color.red_FF7F7F))
        )
    }

    fun color_selector_text_tag(): ColorStateList = generateColorStateList(
                arrayOf(
                    intArrayOf(
                        -android.R.attr.state_selected,
                        android.R.attr.state_enabled
                    ),
                    intArrayOf(
                        android.R.attr.state_selected,
                        android.R.attr.state_enabled
                    ),
                    intArrayOf(-android.R.attr.state_enabled)
                ),
                intArrayOf(textLevel1(), colorThemeLight(), textLevel8())
            )
/**********************************************  自定义 shape  */

    fun shape_border_1_base_color_theme_light(): GradientDrawable {
        // A 999dp corner radius exceeds any realistic half-height, and GradientDrawable caps the
        // radius at half the shorter side, so the shape renders as a full pill; the 1dp stroke
        // uses bgBase.
        return GradientDrawable().apply {
            setStroke(1.dp, bgBase())
            cornerRadius = 999.dpF
            setColor(colorThemeLight())
        }
    }

    fun shape_border_1_base_solid_color(solidColor: Int): GradientDrawable {
        return GradientDrawable().apply {
            setStroke(1f.dpToPx(), bgBase())
            cornerRadius = 999.dpF
            setColor(solidColor)
        }
    }

    /**
     * Same pill as the previous builder with a caller-chosen fill, but stroked with bgCard instead
     * of bgBase.
     */
    fun shape_border_1_body_solid_color(solidColor: Int): GradientDrawable {
        return GradientDrawable().apply {
            setStroke(1f.dpToPx(), bgCard())
            cornerRadius = 999.dpF
            setColor(solidColor)
        }
    }


    /**
     * The stroke is the theme color through alpha(0.2f), drawn around a card-colored fill.
     */
    fun shape_mine_medal_bg(): GradientDrawable {
        return GradientDrawable().apply {
            val alpha0P2 = colorThemeLight().alpha(0.2f)
            setStroke(1f.dpToPx(), alpha0P2)
            cornerRadius = 999.dpF
            setColor(bgCard())
        }
    }

    fun shape_drawer_child_bg(): GradientDrawable {
        return GradientDrawable().apply {
            setStroke(0.33f.dpToPx(), black().alpha(0.13f))
            // cornerRadii holds x and y radii for top-left, top-right, bottom-right and
            // bottom-left in turn, so only the top-left and bottom-right corners are rounded by
            // 3dp.
            cornerRadii = floatArrayOf(3.dpF, 3.dpF, 0f, 0f, 3.dpF, 3.dpF, 0f, 0f)
            setColor(bgCard())
        }
    }

    /**
     * A red dot ringed in bgBase; setSize gives it an intrinsic size, so it can be used where no
     * bounds are supplied.
     */
    fun shape_notice_point(): GradientDrawable {
        return GradientDrawable().apply {
            setStroke(1.33f.dpToPx(), bgBase())
            cornerRadius = 999.dpF
            setSize(7.33.dp, 7.33.dp)
            setColor(color(R.color.red_FF6E6E))
        }
    }


    /**
     * The oval has no fixed size, so it follows whatever bounds it is given, such as those in
     * selector_calendar_filter.
     */
    fun shape_border_calendar_filter(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(1.33f.dpToPx(), textLevel8())
            setColor(bgCard())
        }
    }


    /**
     * 设置 EditText 光标的颜色
     *
     * @param color 颜色
     */
    fun setCursorDrawableColor(editText: EditText, color: Int) {
        // Reaches by reflection into TextView's private mEditor and that object's mCursorDrawable,
        // then assigns a two-element array of cursor shapes filtered to the color with SRC_IN. Any
        // failure, such as a missing field or a field type that does not accept a Drawable array,
        // is caught and ignored, leaving the cursor as it was.
        try {
            // 获取 TextView 的 mEditor 字段
            val fCursorDrawableRes = TextView::class.java.getDeclaredField("mEditor")
            fCursorDrawableRes.isAccessible = true
            val editor = fCursorDrawableRes.get(editText)

            // 获取光标 Drawable 字段
            val cursorField = editor.javaClass.getDeclaredField("mCursorDrawable")
            cursorField.isAccessible = true

            // 创建两个 Drawable 对象，用来分别设置光标的两侧颜色
            val cursorDrawables = arrayOfNulls<Drawable>(2)
            cursorDrawables[0] = editText.context.resources.getDrawable(R.drawable.shape_cursor)
            cursorDrawables[1] = editText.context.resources.getDrawable(R.drawable.shape_cursor)

            // 设置颜色过滤
            cursorDrawables[0]?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            cursorDrawables[1]?.setColorFilter(color, PorterDuff.Mode.SRC_IN)

            // 应用颜色到光标
            cursorField.set(editor, cursorDrawables)
        } catch (ignored: Throwable) {
        }
    }


    /**
     * Uses the same id test as getSkinById, where non-numeric ids are looked up only in
     * customList.
     */
    fun SkinBean.isCustom():Boolean{
        return !RegexUtils.isNumber(localId)
    }

    /**
     * True whenever shareCode is neither null nor empty.
     */
    fun SkinBean.isServer():Boolean{
        return !shareCode.isNullOrEmpty()
    }

    /**
     * bgValue must hold three "#DUCK#" parts: comma-separated hex colors, comma-separated float
     * positions and a direction code; with fewer parts split[2] throws, and LinearGradient
     * requires the color and position arrays to have the same length. The gradient always starts
     * at the top-left corner. Example: "FFFF0000,FF0000FF#DUCK#0,1#DUCK#0" with width 100 and
     * height 200 runs from (0,0) to (0,200). Direction -1 ends at (100,200) and 180 at (100,0);
     * any other code ends at (0,0), where start and end coincide.
     */
    fun SkinBean.getLinearGradient(width: Float, height: Float): LinearGradient? {
        return if (bgValue.contains("#DUCK#")){
            val split = bgValue.split("#DUCK#")
            val colorList = split[0].split(',').map { it.hex2Color() }.toIntArray()
            val positionList = split[1].split(",").map { it.toFloat() }.toFloatArray()
            val degress = split[2].toInt()
            val x: Float
            val y: Float
            when (degress) {
                -1 -> {
                    // 从左上角到右下角
                    x = width
                    y = height
                }
                0 -> {
                    // 从顶部到底部
                    x = 0f
                    y = height
                }
                180 -> {
                    // 从左边到右边
                    x = width
                    y = 0f
                }
                else -> {
                    x = 0f
                    y = 0f
                }
            }
            LinearGradient(
                0f,
                0f,
                x,
                y,
                colorList,
                positionList,
                Shader.TileMode.CLAMP
            )
        }else{
            null
        }
    }


    /**
     *  处理自动切换功能
     */
    fun processAutoChangeSkin(){
        // Acts only for non-VIP users on a VIP skin that is not unlocked. Both stored ids are
        // reset before reloadSkin because reloadSkin reads them from MMKV, and resetting the last
        // light id makes its light-mode fallback also resolve to the default skin. reloadSkin runs
        // with isInit false, so nothing is posted if the default skin is already active. The VIP
        // intro screen is then opened on the main thread.
        if (!VIPHelper.isVIP() && isVipSkin() && !skinBean.isUnLockSkin()) {
            MMKVUtil.put("skin_localId".appendGuid(), defaultSkin.localId)
            MMKVUtil.put("last_light_skin_id".appendGuid(), defaultSkin.localId)
            reloadSkin()
            runMainThread {
                VIPIntroSingleActivity.start(App.context,22,true)
            }
        }
    }

    fun LottieAnimationView.lottie(){
        // After the composition loads, the "**" key path matches every element, and each element
        // gets a COLOR callback chosen by substring of its key path. The checks run in order, so a
        // path containing both "theme" and "unselected" takes the theme color; paths matching none
        // get 0, which is fully transparent.
        addLottieOnCompositionLoadedListener {
            resolveKeyPath(KeyPath("**")).forEach {
               TLog.e(TAG,"path:${it.keysToString()}")
                val keysToString = it.keysToString()
                addValueCallback(it, LottieProperty.COLOR) {
                    when{
                        keysToString.contains("theme")-> colorThemeLight()
                        keysToString.contains("unselected")-> tabbarIconUnselected()
                        keysToString.contains("white_on_top")-> textOnBg()
                        else -> 0
                    }
                }
            }
        }
    }

    // 调用即触发 object 的初始化
    fun init() {}
}

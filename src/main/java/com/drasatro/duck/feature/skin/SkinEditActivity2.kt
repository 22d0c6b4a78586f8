/*
 * Runs the skin editor screen. It edits a cloned SkinBean through six setting categories held in
 * settingList, each a SettingBean whose colorMap stores one value per color type: 0 is the duck
 * background, 1 the default value, 2 a custom color and 3 a picked image. A tap on a category
 * calls switchType, and a tap on an option calls switchColorType. The seek bars, the image picker
 * and the background switch write into the current SettingBean or into bgTrans and cardColor.
 * refreshSetting then redraws the option panel, and refreshPreview repaints the preview and calls
 * refreshVip for the action buttons. initData must run before initListener's handlers or the
 * refresh methods, because they read the lateinit entity, initEntity and settingBean.
 */
package com.drasatro.duck.feature.skin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.data.model.SkinFreeRequest
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.SkinDialog
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.SkinDBHelper
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.HttpSkin
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.util.BarUtils
import com.drasatro.duck.util.FileUtils
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.ScreenUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.color2Hex
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.dpF
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.screenHeight
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.statusBarHeight
import com.drasatro.duck.widget.SwitchDuck
import com.drasatro.duck.widget.common.THueSeekBar
import com.drasatro.duck.widget.common.TSatValSeekBar
import com.drasatro.duck.widget.common.TSeekBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson

import java.io.File

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows one skin's settings and lets the user change them, preview the result, share it or apply
 * it. The values shown while editing live in settingList, cardColor and bgTrans until they are
 * copied into a SkinBean.
 */
class SkinEditActivity2 :BaseActivity2() {

    /**
     * The request codes are passed to the image picker. The TYPE_ constants are both indices into
     * settingList and values of SettingBean.type, because initData adds the categories in type
     * order 0 to 5.
     */
    companion object {
        const val REQUEST_BG_IMAGE = 100
        const val REQUEST_BG_CAMERA = 101
        const val TAG : String = "SkinEditActivity2"
        const val TYPE_NIGHT_MODE : Int = 0
        const val TYPE_BG : Int = 1
        const val TYPE_THEME_LIGHT : Int = 2
        const val TYPE_THEME_DARK : Int = 3
        /**
         * Indexes the category whose value goes third into the comma-separated colors string.
         */
        const val TYPE_HEATMAP_DARK : Int = 4
        const val TYPE_HEATMAP_TEXT : Int = 5

        /**
         * Opens the editor for a skin. The three extras are read back by initData, showShareBtn
         * and fromShare.
         */
        @JvmStatic
        fun start(context: Context, entity: SkinBean, showShareBtn: Boolean = true, fromShare: Boolean = false) {
            context.startActivity(Intent(context, SkinEditActivity2::class.java).apply {
                putExtra("entity",entity as Parcelable)
                putExtra("show_share_btn",showShareBtn)
                putExtra("from_share",fromShare)
            })
        }
    }

    /**
     * When false, refreshVip keeps the share button hidden whatever the skin is.
     */
    val showShareBtn : Boolean by lazy { intent.getBooleanExtra("show_share_btn",true) }

    val fromShare : Boolean by lazy { intent.getBooleanExtra("from_share",false) }
    /**
     * Set by any user change. It hides the share button, forces the paid use path for non-VIP
     * users, and makes back navigation ask for confirmation in interruptBack.
     */
    var isEdited = false
    lateinit var ISConfig: ISListConfig
    /**
     * The skin exactly as it was received. Its bgType, bgValue and cardColor stay fixed and serve
     * as the default values.
     */
    lateinit var initEntity: SkinBean
    /**
     * A working copy made by clone(). Night mode choices are written here, and it is the object
     * passed to sharing.
     */
    lateinit var entity :SkinBean
    /**
     * The category being edited. It always refers to an element of settingList, so writes to its
     * colorMap change that list.
     */
    lateinit var settingBean :SettingBean
    /**
     * The SettingBean.type of the selected category, kept in step with settingBean by switchType.
     */
    var type : Int = 0
    /**
     * Holds the background color type in use before the custom-background switch was turned off. A
     * value of 0 means none was saved, so turning the switch on again selects type 1.
     */
    var checkBeforeBgType = 0
    /**
     * True right after an image has been picked. The next tap on the image option then reselects
     * that image instead of opening the picker.
     */
    var imageSet = false

    /**
     * Absolute path of the copied background image. It is empty until a skin with bgType 3 is
     * loaded or an image is picked.
     */
    var bgPath : String = ""
    /**
     * Background overlay color as an ARGB hex string. Its alpha byte sets the background
     * transparency, stored inverted as the seek bar percent.
     */
    var bgTrans : String = "66DDDDDD"
    /**
     * Card color as an ARGB hex string. Its alpha byte is what the card transparency seek bar
     * shows and changes.
     */
    var cardColor : String = ""

    var settingList = mutableListOf<SettingBean>()

    val glideOptions : RequestOptions = RequestOptions()
        .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(6.dp, 0)))

    /**
     * Category types that the user changed. Being a set, each type is reported at most once when
     * the VIP use button is tapped.
     */
    val umEditMap = mutableSetOf<Int>()

    override fun initView() {
        val radius = 6
        // Every preview background view gets the same 6dp corner radius.
        findViewById<SkinBgView>(R.id.iv_level_bg_1).radius = radius.dpF
        findViewById<SkinBgView>(R.id.iv_level_bg_2).radius = radius.dpF
        findViewById<SkinBgView>(R.id.iv_level_bg_3).radius = radius.dpF
        findViewById<SkinBgView>(R.id.iv_bg_left).radius = radius.dpF
        findViewById<SkinBgView>(R.id.skin_bg_default).radius = radius.dpF
        // Keeps the card transparency from going below 20%.
        findViewById<TSeekBar>(R.id.seek_bar_color_transparent).minPercent = .2f
        reloadPeekHeight()
        findViewById<TSeekBar>(R.id.seek_bar_bg_transparent).isDynamicProgress = true
        findViewById<TSeekBar>(R.id.seek_bar_bg_transparent).setProgressGradient(intArrayOf(SkinManager.colorThemeLight(), SkinManager.colorThemeLight()), floatArrayOf(0f, 1f))
        findViewById<TSeekBar>(R.id.seek_bar_color_transparent).isDynamicProgress = true
        findViewById<TSeekBar>(R.id.seek_bar_color_transparent).setProgressGradient(intArrayOf(SkinManager.colorThemeLight(), SkinManager.colorThemeLight()), floatArrayOf(0f, 1f))
        // The image picker loads its thumbnails through Glide.
        ISNav.getInstance().init { context, path, imageView -> Glide.with(context).load(path).into(imageView) }
        // Single-image picker with cropping. The crop size equals the screen size, so the picked
        // image fits a full-screen background.
        ISConfig = ISListConfig.Builder()
            .multiSelect(false)
            .btnBgColor(Color.parseColor("#FBFFFFFF"))
            .btnTextColor(Color.parseColor("#FB333333"))
            .statusBarColor(Color.parseColor("#FBFFFFFF"))
            .titleColor(Color.parseColor("#FB333333"))
            .title("所有图片")
            .backResId(R.mipmap.ic_back)
            .titleBgColor(Color.WHITE)
            .cropSize(screenWidth, screenHeight, screenWidth, screenHeight)
            .needCrop(true)
            .build()
    }

    /**
     * Sizes the collapsed bottom sheet so that a fixed 48dp + 414dp band, plus the status bar and
     * navigation bar, stays free below it. The rest of the screen height becomes the peek height.
     */
    fun reloadPeekHeight() {
        val bottomSheetBehavior = BottomSheetBehavior.from<ConstraintLayout>(findViewById(R.id.cl_bottom_sheet))
            val extraBottom =48.dp+414.dp+ statusBarHeight()
            // Uses 1 instead of 0 when the navigation bar is hidden, which takes one extra pixel
            // off the peek height.
            val navBarHeight = if (BarUtils.isNavBarVisible(this)) BarUtils.getNavBarHeight() else 1
            bottomSheetBehavior.peekHeight =
                ScreenUtils.getScreenHeight() - (extraBottom + navBarHeight)
    }

    override fun initData() {
        // Without the entity extra the activity finishes and returns early, and the later fields
        // stay uninitialized.
        initEntity = intent.getParcelableExtra<SkinBean>("entity") ?: let { finish(); return }
        entity = initEntity.clone()
        // The visit event is only sent for skins whose localId is numeric.
        if (RegexUtils.isNumber(initEntity.localId)) {
            UMUtils.onEvent("skin_visit", initEntity.name)
        }
        // The colors string needs at least four comma-separated entries in this order: theme,
        // auxiliary, heatmap high value and heatmap text. A shorter list makes the indexing below
        // throw.
        val colorList = initEntity.colors.split(",")
        settingList.add(SettingBean(0, "暗夜模式设置", "", 1, mutableMapOf()))
        settingList.add(SettingBean(1, "背景色设置", "", 1, mutableMapOf(Pair(1, initEntity.bgValue))))
        // Categories 2 to 5 store their color under both key 1 (default) and key 2 (custom).
        // Switching to custom therefore starts from the skin's current color.
        settingList.add(SettingBean(2, "主题色设置", "", 1, mutableMapOf(Pair(1, colorList[0]),Pair(2, colorList[0]))))
        settingList.add(SettingBean(3, "辅助色设置", "次要文字、按钮颜色", 1, mutableMapOf(Pair(1, colorList[1]),Pair(2, colorList[1]))))
        settingList.add(SettingBean(4, "图表档位色设置", "热力图表数据最大值颜色", 1, mutableMapOf(Pair(1, colorList[2]),Pair(2, colorList[2]))))
        settingList.add(SettingBean(5, "热力图表文字颜色设置", "热力图表文字颜色", 1, mutableMapOf(Pair(1, colorList[3]),Pair(2, colorList[3]))))
        // When nightMode is 1 the night mode tab is hidden and editing starts on the background
        // category. Otherwise the background tab is hidden and editing starts on night mode.
        if ( initEntity.nightMode == 1) {
            findViewById<FrameLayout>(R.id.fl_0).gone(true)
            settingBean = settingList[1]
        } else {
            findViewById<FrameLayout>(R.id.fl_1).gone(true)
            settingBean = settingList[0]
        }
        type = settingBean.type
        cardColor = initEntity.cardColor
        // The custom-background switch is on for any skin that has a non-zero bgType.
        findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked = initEntity.bgType != 0
        // An image background stores its value as "path#DUCK#overlayHex". The value must contain
        // that separator, or reading index 1 throws.
        if (initEntity.bgType == 3) {
            val bgValueSplit = initEntity.bgValue.split("#DUCK#")
            bgPath = bgValueSplit[0]
            bgTrans = bgValueSplit[1]
        }
        // Shifting right by 24 and masking with 0xff takes the alpha byte. For example, "80FFFFFF"
        // gives 128/255, or about 0.5.
        findViewById<TSeekBar>(R.id.seek_bar_color_transparent).percent = ((cardColor.hex2Color() shr 24) and 0xff) / 255f
        // The background bar is inverted, so a higher percent means less overlay. For example,
        // "66DDDDDD" has alpha 102, which gives (255 − 102)/255 = 0.6.
        findViewById<TSeekBar>(R.id.seek_bar_bg_transparent).percent = if (bgTrans.isEmpty()) .4f else (255f - ((bgTrans.hex2Color() shr 24) and 0xff)) / 255f
        // Free-limited skins show a notice whose title and content are parsed from the JSON in
        // freeRequest.
        if (with(SkinManager) { initEntity.isFreeLimitSkin() }) {
            val ret = Gson().fromJson(initEntity.freeRequest, SkinFreeRequest::class.java)
            AppDialog.showAlertDialog(this,Gravity.CENTER,ret.title,ret.content,"我知道了")
        }
    }

    override fun loadData() {
        refreshSetting()
        refreshPreview()
    }

    /**
     * Sets the visibility of the VIP badge and the action buttons from VIP status, the edit state
     * and the skin's flags. It must run after changes to isEdited or type.
     */
    fun refreshVip() {
        // Flag bit 1 marks a VIP skin, unless SkinManager reports that skin as unlocked.
        val isVipSkin: Boolean = (entity.flags.hasFlags(1) && !with(SkinManager) { entity.isUnLockSkin() })
        //     vip/更多 按钮的可见性
        findViewById<ImageView>(R.id.iv_vip).gone(VIPHelper.isVIP() || type == TYPE_NIGHT_MODE)
        //     进度条占位置
        findViewById<View>(R.id.view_bar).gone(findViewById<ImageView>(R.id.iv_vip).visibility == View.VISIBLE)
        //     使用主题按钮
        findViewById<TextView>(R.id.tv_use).gone(!VIPHelper.isVIP() && (isEdited || isVipSkin || with(SkinManager) { entity.isServer() }))
        //    vip使用主题按钮
        findViewById<LinearLayout>(R.id.tv_use_vip).gone(findViewById<TextView>(R.id.tv_use).visibility == View.VISIBLE)
        //    分享按钮
        findViewById<TextView>(R.id.tv_share).gone(isEdited || !with(SkinManager) { entity.isCustom() } || !showShareBtn)
        //     调整分享按钮位置
        if (findViewById<TextView>(R.id.tv_share).visibility == View.VISIBLE) {
            (findViewById<TextView>(R.id.tv_share).layoutParams as ConstraintLayout.LayoutParams).apply {
                // The share button is anchored to the left of whichever use button is visible.
                rightToLeft = if (findViewById<TextView>(R.id.tv_use).visibility == View.VISIBLE) R.id.tv_use else R.id.tv_use_vip
                findViewById<TextView>(R.id.tv_share).layoutParams = this
            }
        }
    }

    /**
     * Repaints every preview layer from the values in settingList plus cardColor and nightMode.
     * The preview therefore shows unsaved edits.
     */
    fun refreshPreview() {
        val themeColor = settingList[TYPE_THEME_LIGHT].curColorValue.hex2Color()
        val heatmapHighColor = settingList[TYPE_HEATMAP_DARK].curColorValue.hex2Color()
        val heatmapTextColor = settingList[TYPE_HEATMAP_TEXT].curColorValue.hex2Color()
        val auxiColor = settingList[TYPE_THEME_DARK].curColorValue.hex2Color()
        var bgType = settingList[TYPE_BG].curColorType
        // Categories without an entry for the current type give null, which becomes an empty
        // string.
        val bgValue = settingList[TYPE_BG].curColorValue ?: ""
        // Type 1 means the skin's own background, so the preview takes the original bgType. For
        // example, a skin loaded with bgType 3 previews as an image.
        if (bgType == 1) {
            bgType = initEntity.bgType
        }
        findViewById<SkinBgView>(R.id.view_bg_theme).bgType = bgType
        findViewById<SkinBgView>(R.id.view_bg_theme).bgValue = bgValue
        findViewById<SkinBgView>(R.id.view_bg_theme).drawMask = false
        findViewById<SkinBgView>(R.id.iv_level_bg_1).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_level_bg_1).bgValue = bgValue
        findViewById<SkinBgView>(R.id.iv_level_bg_2).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_level_bg_2).bgValue = bgValue
        findViewById<SkinBgView>(R.id.iv_level_bg_3).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_level_bg_3).bgValue = bgValue
        findViewById<ImageView>(R.id.iv_level_body).drawable.tint(cardColor.hex2Color())
        findViewById<ImageView>(R.id.iv_level_text).drawable.tint(if (entity.nightMode == 1) Color.BLACK else Color.WHITE)
        // The navigation bar layer is hidden while a custom background is on.
        findViewById<ImageView>(R.id.iv_level_nav_bar).invisible(findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked)
        findViewById<ImageView>(R.id.iv_level_tab).drawable.tint(
            Color.WHITE.alpha(
                if (entity.nightMode == 1) .2f else .03f
            )
        )
        findViewById<ImageView>(R.id.iv_level_theme).drawable.tint(themeColor)
        findViewById<ImageView>(R.id.iv_level_aux).drawable.tint(auxiColor)
        findViewById<ImageView>(R.id.iv_level_heatmap_high).drawable.tint(heatmapHighColor)
        findViewById<ImageView>(R.id.iv_level_text_on_calendar).drawable.tint(heatmapTextColor)
        findViewById<ImageView>(R.id.iv_level_text_on_bg).drawable.tint(if (entity.nightMode == 1) Color.WHITE else Color.BLACK)
        findViewById<SkinBgView>(R.id.iv_bg_left).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_bg_left).bgValue = bgValue
        findViewById<ImageView>(R.id.iv_color_2).drawable.tint(themeColor)
        findViewById<ImageView>(R.id.iv_color_3).drawable.tint(auxiColor)
        findViewById<ImageView>(R.id.iv_color_4).drawable.tint(heatmapHighColor)
        findViewById<ImageView>(R.id.iv_color_5).drawable.tint(heatmapTextColor)
        // refreshVip runs at the end because isEdited may have changed in the handler that called
        // this method.
        refreshVip()
    }
    /**
     * Redraws the option panel for the current type and settingBean. It shows only the controls
     * that fit the category and the selected color type, and it shows the current transparency
     * percentages.
     */
    fun refreshSetting() {
        // getColor also moves the rounded corner views, so after these six calls they frame the
        // tab that matches type.
        findViewById<FrameLayout>(R.id.fl_0).background.tint(getColor(0, findViewById<FrameLayout>(R.id.fl_0)))
        findViewById<FrameLayout>(R.id.fl_1).background.tint(getColor(1, findViewById<FrameLayout>(R.id.fl_1)))
        findViewById<FrameLayout>(R.id.fl_2).background.tint(getColor(2, findViewById<FrameLayout>(R.id.fl_2)))
        findViewById<FrameLayout>(R.id.fl_3).background.tint(getColor(3, findViewById<FrameLayout>(R.id.fl_3)))
        findViewById<FrameLayout>(R.id.fl_4).background.tint(getColor(4, findViewById<FrameLayout>(R.id.fl_4)))
        findViewById<FrameLayout>(R.id.fl_5).background.tint(getColor(5, findViewById<FrameLayout>(R.id.fl_5)))
        findViewById<ImageView>(R.id.iv_select_1).gone(type != 1)
        findViewById<ImageView>(R.id.iv_select_2).gone(type != 2)
        findViewById<ImageView>(R.id.iv_select_3).gone(type != 3)
        findViewById<ImageView>(R.id.iv_select_4).gone(type != 4)
        findViewById<ImageView>(R.id.iv_select_5).gone(type != 5)
        findViewById<LinearLayout>(R.id.ll_night_mode).gone(type != 0)
        findViewById<LinearLayout>(R.id.ll_custom_bg).gone(type != 1)
        // The color options are hidden for night mode, and for the background category while the
        // custom switch is off.
        findViewById<LinearLayout>(R.id.ll_color_type).gone((type == 1 && !findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked) || type == 0)
        findViewById<FrameLayout>(R.id.fl_bg_duck).gone(type != 1)
        findViewById<FrameLayout>(R.id.fl_bg_img).gone(type != 1)
        findViewById<LinearLayout>(R.id.ll_color_transparent).gone(type != 1  || !findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked)
        findViewById<TSeekBar>(R.id.seek_bar_color_transparent).gone(type != 1  || !findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked)
        findViewById<TextView>(R.id.tv_set_title).text = settingBean.title
        findViewById<TextView>(R.id.tv_set_desc).text = settingBean.desc
        findViewById<ImageView>(R.id.iv_select_bg_duck).gone(settingBean.curColorType != 0)
        findViewById<ImageView>(R.id.iv_select_color_default).gone(1 != settingBean.curColorType)
        findViewById<ImageView>(R.id.iv_select_color_custom).gone(2 != settingBean.curColorType)
        findViewById<ImageView>(R.id.iv_select_bg_image).gone(3 != settingBean.curColorType)
        findViewById<THueSeekBar>(R.id.seek_bar_color_multi).gone(2 != settingBean.curColorType)
        findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark).gone(2 != settingBean.curColorType)
        // Background transparency applies to a picked image (type 3), or to the default when the
        // original skin already has an image background.
        val showBgTransparent = if ((settingBean.curColorType == 1 && initEntity.bgType == 3) || (settingBean.curColorType == 3)) {
            true
        } else {
            false
        }
        findViewById<LinearLayout>(R.id.ll_bg_transparent).gone(!showBgTransparent || settingBean.type != TYPE_BG)
        findViewById<TSeekBar>(R.id.seek_bar_bg_transparent).gone(!showBgTransparent || settingBean.type != TYPE_BG)
        findViewById<SkinBgView>(R.id.skin_bg_default).type = type
        if (type == TYPE_BG) {
            findViewById<SkinBgView>(R.id.skin_bg_default).bgType = initEntity.bgType
            findViewById<SkinBgView>(R.id.skin_bg_default).bgValue = initEntity.bgValue
            // Shows the card alpha as a whole percent. For example, an alpha of 0x80 gives 128/255
            // × 100, which is 50%.
            findViewById<TextView>(R.id.tv_color_transparent).text = ("${((((cardColor.hex2Color() shr 24) and 0xff) / 255f) * 100).toInt()}%")
            // Shows the inverted background percent. An empty bgTrans shows 40, which matches the
            // 0.4 default that initData sets on the seek bar.
            findViewById<TextView>(R.id.tv_bg_transparent).text =
                "${if (bgTrans.isEmpty()) 40 else (((255f - ((bgTrans.hex2Color() shr 24) and 0xff))/255)*100).toInt()}%"
        } else {
            // Other categories preview the value stored under key 1 of colorMap. Transparent is
            // used when there is no such key.
            findViewById<SkinBgView>(R.id.skin_bg_default).color = (
                settingBean.colorMap[TYPE_BG]?.hex2Color() ?: Color.TRANSPARENT
            )
        }
        // The two color bars start from the stored custom color, or from white when none is
        // stored.
        if (settingBean.curColorType == 2) {
            val curColor = settingBean.curColorValue?.hex2Color() ?: Color.WHITE
            findViewById<THueSeekBar>(R.id.seek_bar_color_multi).setColor(
                curColor
            )
            findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark).setColor(
                curColor
            )
        }
        // The night mode option rows are only highlighted when the skin is not a fixed night skin.
        if (entity.nightMode != 1) {
            findViewById<LinearLayout>(R.id.ll_night_mode_always).setSelected(entity.nightMode == 2)
            findViewById<LinearLayout>(R.id.ll_night_mode_by_system).setSelected(entity.nightMode == -1)
        }
    }

    /**
     * Makes the category with this type current. The !! throws if no SettingBean has that type.
     * The preview is not repainted, because switching tabs does not change any value.
     */
    fun switchType(type : Int) {
        this@SkinEditActivity2.type = type
        settingBean = settingList.find { it.type == type}!!
        refreshSetting()
        refreshVip()
    }

    /**
     * Selects a color type within the current category, then repaints both the panel and the
     * preview.
     */
    fun switchColorType(colorType : Int) {
        settingBean.curColorType = colorType
        refreshSetting()
        refreshPreview()
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.fl_0).setOnClickListener { switchType(TYPE_NIGHT_MODE) }
        findViewById<FrameLayout>(R.id.fl_1).setOnClickListener { switchType(TYPE_BG) }
        findViewById<FrameLayout>(R.id.fl_2).setOnClickListener { switchType(2) }
        findViewById<FrameLayout>(R.id.fl_3).setOnClickListener { switchType(3) }
        findViewById<FrameLayout>(R.id.fl_4).setOnClickListener { switchType(4) }
        findViewById<FrameLayout>(R.id.fl_5).setOnClickListener { switchType(5) }
        findViewById<FrameLayout>(R.id.fl_bg_duck).setOnClickListener { switchColorType(0) }
        findViewById<FrameLayout>(R.id.fl_color_default).setOnClickListener { switchColorType(1) }
        findViewById<FrameLayout>(R.id.fl_color_custom).setOnClickListener { switchColorType(2) }
        // The first tap asks for image permission and opens the picker. A tap right after a pick
        // reselects type 3 and clears imageSet, so the tap after that opens the picker again.
        findViewById<FrameLayout>(R.id.fl_bg_img).setOnClickListener {
            if (!imageSet) {
                PermissionManager.checkImagePermission(this@SkinEditActivity2) {
                    ISNav.getInstance().toListActivity(this@SkinEditActivity2, ISConfig, REQUEST_BG_IMAGE)
                }

            } else {
                imageSet = false
                settingBean.curColorType = 3
                refreshSetting()
                refreshPreview()
            }
        }
        // The night mode choice is written to entity: 2 always and -1 by system.
        findViewById<LinearLayout>(R.id.ll_night_mode_always).setOnClickListener {
            entity.nightMode = 2
            refreshSetting()
        }
        findViewById<LinearLayout>(R.id.ll_night_mode_by_system).setOnClickListener {
            entity.nightMode = -1
            refreshSetting()
        }

        // Flips the switch by hand. Turning it off keeps the current color type in
        // checkBeforeBgType and selects type 0. Turning it on restores the kept type, or 1 if the
        // kept type was 0.
        findViewById<SwitchDuck>(R.id.switch_custom_bg).setOnClickListener {
            isEdited = true
            findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked = !findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked
            if (findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked) {
                settingBean.curColorType = if (checkBeforeBgType == 0) 1 else checkBeforeBgType
            } else {
                checkBeforeBgType = settingBean.curColorType
                settingBean.curColorType = 0
            }
            refreshSetting()
            refreshPreview()
        }

        // Passes the new hue to the saturation/value bar. That bar's colorChangeListener is what
        // writes the color into colorMap.
        findViewById<THueSeekBar>(R.id.seek_bar_color_multi).hueChangeListener = {
            isEdited = true
            umEditMap.add(type)
            findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark).hue = it
            findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark).invalidate()
            findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark).colorChangeInvoke()
        }
        // Stores the picked color as hex under the current color type and repaints the preview.
        findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark).colorChangeListener = {
            isEdited = true
            umEditMap.add(type)
            settingBean.colorMap[settingBean.curColorType] = it.color2Hex()
            refreshPreview()
        }

        // Ignores programmatic changes. A user drag sets the gray overlay's alpha from 1 −
        // percent, so dragging to 0.6 gives an alpha of about 0.4.
        findViewById<TSeekBar>(R.id.seek_bar_bg_transparent).onChangeListener = { percent, fromUser ->
            if (fromUser) {
                isEdited = true
                umEditMap.add(type)
                bgTrans = R.color.gray_DDDDDD.color().alpha(1-percent).color2Hex()



                Log.e("SkinEditActivity", "bgTrans:$bgTrans")
                // Type 1 keeps the original skin's image path. Other types use the picked bgPath.
                // Both are joined with the new overlay using the same separator format.
                val path = if (settingBean.curColorType == 1) initEntity.bgValue.split("#DUCK#")[0] else bgPath
                settingBean.colorMap[settingBean.curColorType] = "$path#DUCK#$bgTrans"
                refreshSetting()
                refreshPreview()
            }

        }

        findViewById<TSeekBar>(R.id.seek_bar_color_transparent).onChangeListener = { percent, fromUser ->
            if (fromUser) {
                umEditMap.add(type)
                isEdited = true
                // Only the alpha changes. It is applied to the original card color, so repeated
                // drags do not build on each other.
                cardColor = initEntity.cardColor.hex2Color().alpha(percent).color2Hex()
                refreshSetting()
                refreshPreview()
            }
        }

        findViewById<LinearLayout>(R.id.tv_use_vip).setOnClickListener {

            // Reports each edited category once before opening the VIP introduction.
            for (e in umEditMap) {
                UMUtils.onEvent("skin_edit", UMUtils.getSkinEditStr(e))
            }

            VIPIntroSingleActivity.start(this,22)
        }
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            // When the shared-skin limit is reached and this skin is not already on the server,
            // sharing needs confirmation first. Otherwise sharing starts directly.
            if (SkinDBHelper.isOverServerCount() && !with(SkinManager) { entity.isServer() }) {
                AppDialog.showMessageDialog(this@SkinEditActivity2, Gravity.BOTTOM, "主题分享上限", "最多支持同时分享${UserHelper.getInstance().user.skinBeanLimitCount}个主题，继续分享将会按时间顺序覆盖已分享的主题，要继续分享吗？", "继续并分享", listener = {
                    SkinShareActivity.start(this@SkinEditActivity2, entity)
                })
            } else {
                SkinShareActivity.start(this@SkinEditActivity2, entity)
            }

        }
        // Builds a throwaway clone for the full preview. The colors are joined in the same order
        // that initData splits them.
        findViewById<ImageView>(R.id.iv_level_body).setOnClickListener {
            val skinBean = entity.clone()
            skinBean.colors = "${settingList[TYPE_THEME_LIGHT].curColorValue},${settingList[TYPE_THEME_DARK].curColorValue},${settingList[TYPE_HEATMAP_DARK].curColorValue},${settingList[TYPE_HEATMAP_TEXT].curColorValue}"
            if (findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked) {
                val type = settingList[TYPE_BG].curColorType
                val value = settingList[TYPE_BG].curColorValue ?: ""
                // Type 1 keeps the original background type. An original bgType of 0 becomes 1,
                // because the switch is on here.
                skinBean.bgType = if (type == 1) {
                    if (initEntity.bgType == 0) 1 else initEntity.bgType
                } else {
                    type
                }
                skinBean.bgValue = value
                skinBean.cardColor = cardColor
            } else {
                // With the switch off, the preview skin has no background or card color.
                skinBean.bgType = 0
                skinBean.bgValue = ""
                skinBean.cardColor = ""
            }
            SkinPreviewActivity.start(this,skinBean)
        }

        findViewById<TextView>(R.id.tv_use).setOnClickListener {
            // launch is called unqualified, so saveSkinEdit runs in this activity's own coroutine
            // scope.
            launch { saveSkinEdit(this@SkinEditActivity2) }
        }
    }

    /**
     * Saves entity locally. Server skins first upload their background image when bgType is 3, or
     * update the shared record otherwise. A null update result shows a toast and skips the local
     * save.
     */
    suspend fun save() {
        if (!with(SkinManager) { entity.isServer() }) {
            SkinDBHelper.save(entity)
        } else {
            if (entity.bgType == 3) {
                val bgPath = entity.bgValue.split("#DUCK#")[0]
                processImage(bgPath)
                SkinDBHelper.save(entity)
            } else {
                val result = HttpSkin.updateShareSkinBean(entity)
                if (result == null) {
                    toast { "保存失败" }
                    return
                }
                SkinDBHelper.save(entity)
            }
        }
    }

    /**
     * A null path does nothing. Otherwise the upload runs on Dispatchers.Default.
     */
    suspend fun processImage(path : String?) {
        path ?: return
        withContext(Dispatchers.Default) {
            uploadSkinImage(path, this@SkinEditActivity2)
        }
    }

    /**
     * Returns the tab background color: transparent for the selected tab, so it merges with the
     * panel, and the label color for the others. For the selected tab it also anchors the two
     * rounded corner views above and below it.
     */
    fun getColor(t : Int, fl : View) :Int {
        if (t == type) {
            (findViewById<View>(R.id.view_radius_top).layoutParams as ConstraintLayout.LayoutParams).apply {
                bottomToTop = fl.id
                findViewById<View>(R.id.view_radius_top).layoutParams = this
            }
            // The bottom corner view is hidden when the last tab is selected.
            findViewById<View>(R.id.view_radius_bottom).invisible(fl == findViewById<FrameLayout>(R.id.fl_5))
            (findViewById<View>(R.id.view_radius_bottom).layoutParams as ConstraintLayout.LayoutParams).apply {
                topToBottom = fl.id
                findViewById<View>(R.id.view_radius_bottom).layoutParams = this
            }
            return Color.TRANSPARENT
        } else {
            return SkinManager.bgLabel()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored, and only the gallery request is
        // handled.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_BG_IMAGE -> {
                    isEdited = true
                    umEditMap.add(type)
                    // Copies the picked file into the app's image folder under a new unique name,
                    // keeping the extension. "a.jpg" becomes "img_<uuid>.jpg". A name without a
                    // dot gets no extension, because the substring starts at the name's length.
                    val result = data.getStringExtra("result")
                    val bgFile = File(result)
                    val copy = File(
                        Constants.PATH_IMAGE +
                                "img_" + Common.uuid() +
                                bgFile.name.substring(bgFile.name.lastIndexOf(".").takeIf { it >= 0 } ?: bgFile.name.length)
                    )
                    bgPath = copy.absolutePath
                    FileUtils.copyFile(bgFile, copy)
                    // The picker's file is deleted after the copy, so only the copy at bgPath
                    // remains.
                    FileUtils.delete(bgFile)
                    Glide.with(this).load(bgPath).apply(glideOptions).into(findViewById<ImageView>(R.id.iv_bg_image))
                    settingBean.curColorType = 3
                    // The image is stored with the current overlay, and imageSet tells the next
                    // tap on the image option to only reselect it.
                    settingBean.colorMap[3] = "$bgPath#DUCK#$bgTrans"
                    imageSet = true
                    refreshPreview()
                    refreshSetting()
                }
            }
        }
    }

    /**
     * Returns true to consume the back press when there are edits. The dialog's first action
     * leaves without saving, and the second action presses the use button that fits the user's VIP
     * status.
     */
    override fun interruptBack(): Boolean {
        if (isEdited) {
            SkinDialog.showConfirmDialog(this, {
                finish()
            }, {
                if (VIPHelper.isVIP()) {
                    findViewById<TextView>(R.id.tv_use).performClick()
                } else {
                    findViewById<LinearLayout>(R.id.tv_use_vip).performClick()
                }
            })
            return true
        }
        return false
    }

    override fun getLayoutId(): Int = R.layout.activity_skin_edit

    /**
     * One category's edit state. curColorType selects which colorMap entry is current, using the
     * same keys 0 to 3 as the option buttons.
     */
    data class SettingBean(var type : Int,var title : String,
                           var desc : String,
                           var curColorType : Int = 1,
                           var colorMap : MutableMap<Int,String>
    ) {
        /**
         * Null when the current type has no entry. For example, the background category starts
         * with only key 1, so type 2 gives null until a color is picked.
         */
        val curColorValue : String?
            get() = colorMap[curColorType]
    }
}

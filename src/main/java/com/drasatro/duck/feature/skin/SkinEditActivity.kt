/*
 * Runs a screen for editing a copy of a skin: background, four theme colors, night mode and card
 * or background transparency, with a live preview and saving on confirm. initData parses the
 * incoming SkinBean into per-type maps (defaults, custom colors, current values, background values
 * by bgType). Each tab click calls showGone to pick the panel, refreshData to repaint the previews
 * from those maps, and resetSeekbar to sync the color bars. Color bars, transparency bars, the
 * image picker and option rows write into the maps. The use button folds them back into the
 * entity, saves it, reloads the skin and finishes.
 */
package com.drasatro.duck.feature.skin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.palette.graphics.Palette

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.event.EventSkin
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.SkinDBHelper
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.common.ImageLoader
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.module.qq.QQHelper
import com.drasatro.duck.util.BarUtils
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.ScreenUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.color
import com.drasatro.duck.util.color2Hex
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.getDpF
import com.drasatro.duck.util.getScreenHeight
import com.drasatro.duck.util.getScreenWidth
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.statusBarHeight
import com.drasatro.duck.widget.SwitchDuck
import com.drasatro.duck.widget.common.THueSeekBar
import com.drasatro.duck.widget.common.TSatValSeekBar
import com.drasatro.duck.widget.common.TSeekBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tencent.tauth.Tencent

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import org.greenrobot.eventbus.EventBus

class SkinEditActivity : BaseActivity2() {
    /**
     * Working copy cloned from initEntity in initData; only this object is changed and saved.
     */
    lateinit var entity: SkinBean

    /**
     * Skin as received from the intent; kept unchanged so the save step can tell whether anything
     * differs.
     */
    lateinit var initEntity: SkinBean

    var isChanged: Boolean = false

    /**
     * Picker config built in initView and passed to ISNav when the image row is tapped.
     */
    lateinit var ISConfig: ISListConfig

    /**
     * Set by any hue, color or transparency bar change; refreshData uses it to decide whether the
     * plain use button shows.
     */
    var isEdited: Boolean = false


    override fun getLayoutId() = R.layout.activity_skin_edit

    override fun isStatusBarSkinable() = false

    override fun isToolbarSkinable() = false

    /**
     * Currently open tab, one of TYPE_*; showGone sets it together with curType, and every option
     * handler writes into the maps under this key.
     */
    var type = TYPE_BG // 当前编辑的类型，见 TYPE_*

    /**
     * Set from the picker result; combined with bgTrans as "path#DUCK#mask" for image backgrounds.
     */
    var bgPath = "" // 背景图 图片路径
    var bgColor = ""
    /**
     * Hex mask color over an image background. Its alpha byte drives the background transparency
     * bar; an empty value falls back to 40% in the bar, label and preview.
     */
    var bgTrans = "66DDDDDD"

    /**
     * Hex card color. Its alpha byte is the card transparency; the card bar rewrites it from
     * initEntity.cardColor.
     */
    var cardColor = ""

    /**
     * Parsed from the comma-separated initEntity.colors; the use button overwrites indices 0 to 3
     * and joins it back into entity.colors.
     */
    var colors = IntArray(0)
    /**
     * Parsed separately from the same string, so writes to colors do not reach it.
     */
    var initColors = IntArray(0)

    /**
     * One slot per TYPE_* value (0 to 5); onActivityResult records COLOR_IMAGE for the current
     * type here.
     */
    var colorTypes = intArrayOf(0, 0, 0, 0, 0, 0);

    var curType: Int = TYPE_BG

    /**
     * TYPE_* to COLOR_* (or COLOR_BG_DUCK) for the option chosen on each tab. TYPE_NIGHT_MODE gets
     * no entry, so all four option ticks stay hidden on that tab.
     */
    var valueTypes: MutableMap<Int, Int> = mutableMapOf<Int, Int>()

    /**
     * Values from the received skin for types 1 to 5, restored when the default option is tapped;
     * the preview falls back to black for types without an entry.
     */
    var defaultValues: MutableMap<Int, String> = mutableMapOf<Int, String>()

    /**
     * Last custom color per type; the saturation/value bar writes it and resetSeekbar reads it
     * back.
     */
    var multiColorValues: MutableMap<Int, String> = mutableMapOf<Int, String>()

    /**
     * Value each type currently shows; refreshData tints the previews from keys 2 to 5 and the use
     * button saves them.
     */
    var typeValues: MutableMap<Int, String> = mutableMapOf<Int, String>()

    /**
     * Background value keyed by bgType (0 none, 1 default, 2 custom color, 3 image). initData
     * fills keys 0 to 2; key 3 appears after an image pick or a background transparency change.
     */
    var bgTypeValues: MutableMap<Int, String> = mutableMapOf<Int, String>()

    companion object {

        @JvmStatic
        fun start(context: Context, entity: SkinBean) {
            val intent = Intent(context, SkinEditActivity::class.java)
            intent.putExtra("entity", entity)
            context.startActivity(intent)
        }

        const val TAG = "SkinEditActivity"

        const val REQUEST_BG_IMAGE = 100
        const val REQUEST_BG_CAMERA = 101

        // Tab indices: showGone maps TYPE_n to tab fl_n and tick iv_select_n.
        const val TYPE_NIGHT_MODE = 0 // 夜间模式
        const val TYPE_BG = 1 // 类型 背景色
        const val TYPE_THEME_LIGHT = 2 // 主题色
        const val TYPE_THEME_DARK = 3 // 辅助色
        const val TYPE_HEATMAP_DARK = 4 // 热力图表数据最大值颜色
        const val TYPE_HEATMAP_TEXT = 5 // 热力图表文字颜色

        // Stored in valueTypes; the use button maps these to saved bgType values 1, 2 and 3.
        const val COLOR_DEFAULT = 0 // 默认色
        const val COLOR_MULTI = 1 // 自定义多色
        const val COLOR_IMAGE = 2 // 图片

        // Chosen by the "no color" row; the use button saves it as bgType 0, and showGone shows
        // iv_select_bg_duck only for it.
        const val COLOR_BG_DUCK = -1 // 无色
    }

    override fun initView() {
        // Rounds the top preview and the four bottom background previews by 6dp.
        findViewById<SkinBgView>(R.id.skin_bg_default).radius = getDpF(6)

        findViewById<SkinBgView>(R.id.iv_bg_left).radius = getDpF(6)
        findViewById<SkinBgView>(R.id.iv_level_bg_1).radius = getDpF(6)
        findViewById<SkinBgView>(R.id.iv_level_bg_2).radius = getDpF(6)
        findViewById<SkinBgView>(R.id.iv_level_bg_3).radius = getDpF(6)

        // Sized before the panels are filled; see reloadPeekHeight.
        reloadPeekHeight()

        findViewById<TSeekBar>(R.id.seek_bar_bg_transparent).isDynamicProgress = true
        // Both gradient stops are the same light theme color, so the filled part of the bar is one
        // solid color.
        findViewById<TSeekBar>(R.id.seek_bar_bg_transparent).setProgressGradient(
                intArrayOf(SkinManager.colorThemeLight(), SkinManager.colorThemeLight()),
                floatArrayOf(0.0f, 1.0f)
        )

        findViewById<TSeekBar>(R.id.seek_bar_color_transparent).isDynamicProgress = true
        findViewById<TSeekBar>(R.id.seek_bar_color_transparent).setProgressGradient(
                intArrayOf(SkinManager.colorThemeLight(), SkinManager.colorThemeLight()),
                floatArrayOf(0.0f, 1.0f)
        )


        // The loader must be set on ISNav before toListActivity is used; it loads each picked path
        // with Glide.
        ISNav.getInstance().init(ImageLoader { context, path, imageView -> Glide.with(context).load(path).into(imageView) })
        // Single-image picking with cropping; the crop size comes from the screen width and
        // height.
        ISConfig = ISListConfig.Builder()
                .multiSelect(false)
                .btnBgColor(Color.parseColor("#FBFFFFFF"))
                .btnTextColor(Color.parseColor("#FB333333"))
                .statusBarColor(Color.parseColor("#FBFFFFFF"))
                .titleColor(Color.parseColor("#FB333333"))
                .title("所有图片")
                .backResId(R.mipmap.ic_back)
                .titleBgColor(Color.WHITE)
                .cropSize(getScreenWidth(), getScreenHeight(), getScreenWidth(), getScreenHeight())
                .needCrop(true)
                .build()
    }

    override fun initData() {
        // Without the extra the screen finishes at once and returns before any field is filled.
        initEntity = intent.getParcelableExtra<SkinBean>("entity") ?: run {
            finish()
            return
        }

        // Edits go to the clone so initEntity stays available for the change check on save.
        entity = initEntity.clone()

        cardColor = initEntity.cardColor

        colors = initEntity.colors.split(",").map { hex2Color(it) }.toIntArray()

        initColors = initEntity.colors.split(",").map { hex2Color(it) }.toIntArray()

        findViewById<SkinBgView>(R.id.skin_bg_default).skin = initEntity

        // The code reads indices 0 to 3, so initEntity.colors needs at least four comma-separated
        // entries; a shorter list throws IndexOutOfBoundsException here or in the use button.
        val list = initEntity.colors.split(",")

        defaultValues[TYPE_BG] = initEntity.bgValue
        defaultValues[TYPE_THEME_LIGHT] = list[0]
        defaultValues[TYPE_THEME_DARK] = list[1]
        defaultValues[TYPE_HEATMAP_DARK] = list[2]
        defaultValues[TYPE_HEATMAP_TEXT] = list[3]

        valueTypes[TYPE_BG] = COLOR_DEFAULT
        valueTypes[TYPE_THEME_LIGHT] = COLOR_DEFAULT
        valueTypes[TYPE_THEME_DARK] = COLOR_DEFAULT
        valueTypes[TYPE_HEATMAP_DARK] = COLOR_DEFAULT
        valueTypes[TYPE_HEATMAP_TEXT] = COLOR_DEFAULT

        // Only an 8-character value counts as a usable starting custom color; a longer value such
        // as an image's "path#DUCK#mask" gets the FFF0F2F5 fallback.
        multiColorValues[TYPE_BG] = if (initEntity.bgValue.length == 8) initEntity.bgValue else "FFF0F2F5"
        multiColorValues[TYPE_THEME_LIGHT] = list[0]
        multiColorValues[TYPE_THEME_DARK] = list[1]
        multiColorValues[TYPE_HEATMAP_DARK] = list[2]
        multiColorValues[TYPE_HEATMAP_TEXT] = list[3]

        typeValues[TYPE_BG] = initEntity.bgValue
        typeValues[TYPE_THEME_LIGHT] = list[0]
        typeValues[TYPE_THEME_DARK] = list[1]
        typeValues[TYPE_HEATMAP_DARK] = list[2]
        typeValues[TYPE_HEATMAP_TEXT] = list[3]

        // Sets the field declared further down, which selects the bgTypeValues entry used in
        // refreshData.
        bgType = initEntity.bgType

        bgTypeValues[0] = "FFF0F2F5"
        bgTypeValues[1] = initEntity.bgValue
        // When the received skin is an image (bgType 3) or type 4, its bgValue is not a plain
        // color, so the custom color slot gets the fallback.
        bgTypeValues[2] = if (initEntity.bgType == 3 || initEntity.bgType == 4) "FFF0F2F5" else initEntity.bgValue

        // Card bar position is the alpha byte over 255; an alpha byte of 204 gives 0.8.
        findViewById<TSeekBar>(R.id.seek_bar_color_transparent).percent = ((hex2Color(cardColor) shr 24) and 0xff) / 255.0f
        // Background bar is inverted: an alpha byte of 102 gives (255 - 102) / 255 = 0.6, so a
        // higher position means a lighter mask.
        findViewById<TSeekBar>(R.id.seek_bar_bg_transparent).percent = if (bgTrans.isEmpty()) 0.4f else (255.0f - ((hex2Color(bgTrans) shr 24) and 0xff)) / 255.0f

        // A night-mode-1 skin hides the night mode tab (see showGone), so it opens on the
        // background tab; others open on the night mode tab.
        if (initEntity.nightMode == 1) {
            showGone(TYPE_BG)
        } else {
            showGone(0)
        }


        refreshData()
    }

    /**
     * Rebuilds the tabs and the bottom panel for a type and stores it as the current one. It hides
     * every optional row first and then reveals only those the type and switch state allow, so it
     * can be called repeatedly without leaving stale rows. Callers follow it with refreshData.
     */
    fun showGone(type: Int = this.type) {


        // Besides returning a tint, it anchors the two rounded corner views above and below the
        // selected tab, so it only moves them for the index that matches.
        fun getColor(selected: Int, index: Int, view: View): Int {
            if (index == selected)  {
                var params = findViewById<View>(R.id.view_radius_top).getLayoutParams() as ConstraintLayout.LayoutParams
                params.bottomToTop = view.id
                findViewById<View>(R.id.view_radius_top).setLayoutParams(params)


                params = findViewById<View>(R.id.view_radius_bottom).getLayoutParams() as ConstraintLayout.LayoutParams
                params.topToBottom = view.id
                findViewById<View>(R.id.view_radius_bottom).setLayoutParams(params)

                return Color.TRANSPARENT

            } else {
                return SkinManager.bgLabel()
            }
        }

        // Both fields are assigned so later handlers and resetSeekbar see the new tab.
        TLog.e(TAG, "type:$type")
        this.type = type
        curType = type

        // 修改顶部颜色标签

        tint(findViewById<FrameLayout>(R.id.fl_0).background, color = getColor(type, 0, findViewById(R.id.fl_0)))
        tint(findViewById<FrameLayout>(R.id.fl_1).background, color = getColor(type, 1, findViewById(R.id.fl_1)))
        tint(findViewById<FrameLayout>(R.id.fl_2).background, color = getColor(type, 2, findViewById(R.id.fl_2)))
        tint(findViewById<FrameLayout>(R.id.fl_3).background, color = getColor(type, 3, findViewById(R.id.fl_3)))
        tint(findViewById<FrameLayout>(R.id.fl_4).background, color = getColor(type, 4, findViewById(R.id.fl_4)))
        tint(findViewById<FrameLayout>(R.id.fl_5).background, color = getColor(type, 5, findViewById(R.id.fl_5)))

        // 隐藏所有
        gone(findViewById<FrameLayout>(R.id.fl_bg_duck),true) // 无色


        gone(findViewById<LinearLayout>(R.id.ll_color_type), true)

        gone(findViewById<LinearLayout>(R.id.ll_night_mode),true) // 夜间模式
        gone(findViewById<LinearLayout>(R.id.ll_custom_bg),true) // 自定义

        gone(findViewById<LinearLayout>(R.id.ll_color_type),true)
        gone(findViewById<FrameLayout>(R.id.fl_bg_img),true) // 图片

        gone(findViewById<THueSeekBar>(R.id.seek_bar_color_multi),true)

        gone(findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark),true)

        gone(findViewById<LinearLayout>(R.id.ll_bg_transparent),true) // 背景色透明

        gone(findViewById<TSeekBar>(R.id.seek_bar_bg_transparent),true)


        gone(findViewById<LinearLayout>(R.id.ll_color_transparent),true) // 卡片色透明

        gone(findViewById<TSeekBar>(R.id.seek_bar_color_transparent),true)


        // 隐藏所有选中 √
        gone(findViewById<ImageView>(R.id.iv_select_1),true)
        gone(findViewById<ImageView>(R.id.iv_select_2),true)
        gone(findViewById<ImageView>(R.id.iv_select_3),true)
        gone(findViewById<ImageView>(R.id.iv_select_4),true)
        gone(findViewById<ImageView>(R.id.iv_select_5),true)


        // Night-mode-1 skins hide the night mode tab. Others hide the background tab and show the
        // night mode tab.
        if (entity.nightMode == 1) {
            gone(findViewById<FrameLayout>(R.id.fl_0),true) // 夜间模式
        } else {
            gone(findViewById<FrameLayout>(R.id.fl_1),true) // 背景色
            gone(findViewById<FrameLayout>(R.id.fl_0),false) // 夜间模式
        }


        // 底部自定义面板 显示逻辑
        when (type) {
            TYPE_NIGHT_MODE -> {
                findViewById<TextView>(R.id.tv_set_title).setText("暗夜模式设置")
                findViewById<TextView>(R.id.tv_set_desc).setText("")

                gone(findViewById<LinearLayout>(R.id.ll_night_mode), false) // 夜间模式

            }

            TYPE_BG -> { // 该类型支持 相簿、自定义 背景色
                findViewById<TextView>(R.id.tv_set_title).setText("背景色设置")
                findViewById<TextView>(R.id.tv_set_desc).setText("")

                gone(findViewById<LinearLayout>(R.id.ll_custom_bg),false) // 自定义

                gone(findViewById<ImageView>(R.id.iv_select_1), false)

                gone(findViewById<FrameLayout>(R.id.fl_bg_img), false) // 图片

                gone(findViewById<FrameLayout>(R.id.fl_bg_duck), false) // 无色

                // Color type row and card transparency appear only with the custom background
                // switch on; the background mask bar additionally needs an image background
                // (bgType 3).
                if (findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked) {
                    gone(findViewById<LinearLayout>(R.id.ll_color_type), false) // 背景颜色选取类型


                    gone(findViewById<LinearLayout>(R.id.ll_color_transparent), false) // 卡片色透明

                    gone(findViewById<TSeekBar>(R.id.seek_bar_color_transparent), false) // 卡片色透明

                    if (bgType == 3) { // 展示背景透明条
                        gone(findViewById<LinearLayout>(R.id.ll_bg_transparent), false) // 背景色透明

                        gone(findViewById<TSeekBar>(R.id.seek_bar_bg_transparent), false)
                    }
                }

            }

            TYPE_THEME_LIGHT -> { // 该类型只设置 一种主题色
                findViewById<TextView>(R.id.tv_set_title).setText("主题色设置")
                findViewById<TextView>(R.id.tv_set_desc).setText("")

                gone(findViewById<LinearLayout>(R.id.ll_color_type), false) // 背景颜色选取类型

                gone(findViewById<ImageView>(R.id.iv_select_2), false)
            }

            TYPE_THEME_DARK -> {
                findViewById<TextView>(R.id.tv_set_title).setText("辅助色设置")
                findViewById<TextView>(R.id.tv_set_desc).setText("次要文字、按钮颜色")

                gone(findViewById<LinearLayout>(R.id.ll_color_type), false) // 背景颜色选取类型

                gone(findViewById<ImageView>(R.id.iv_select_3), false)
            }

            TYPE_HEATMAP_DARK -> {
                findViewById<TextView>(R.id.tv_set_title).setText("图表档位色设置")
                findViewById<TextView>(R.id.tv_set_desc).setText("热力图表数据最大值颜色")

                gone(findViewById<LinearLayout>(R.id.ll_color_type), false) // 背景颜色选取类型

                gone(findViewById<ImageView>(R.id.iv_select_4), false)
            }

            TYPE_HEATMAP_TEXT -> {
                findViewById<TextView>(R.id.tv_set_title).setText("热力图表文字颜色设置")
                findViewById<TextView>(R.id.tv_set_desc).setText("热力图表文字颜色")


                gone(findViewById<LinearLayout>(R.id.ll_color_type), false) // 背景颜色选取类型

                gone(findViewById<ImageView>(R.id.iv_select_5), false) // 热力图表文字颜色
            }
        }

        // gone hides when the flag is true, so each tick shows only when valueTypes for this tab
        // equals its code (-1, 0, 1 or 2).
        gone(findViewById<ImageView>(R.id.iv_select_bg_duck), valueTypes[type] != -1) // 无色

        gone(findViewById<ImageView>(R.id.iv_select_color_default), valueTypes[type] != 0)

        gone(findViewById<ImageView>(R.id.iv_select_color_custom), valueTypes[type] != 1)

        gone(findViewById<ImageView>(R.id.iv_select_bg_image), valueTypes[type] != 2)

        // 选择自定义多色时显示取色条
        if (findViewById<LinearLayout>(R.id.ll_color_type).isVisible) {
            if (valueTypes[type] == 1) {
                gone(findViewById<THueSeekBar>(R.id.seek_bar_color_multi), false)

                gone(findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark), false)
            }
        }
    }

    /**
     * Repaints the preview and buttons from the fields and maps without changing them. It reads
     * typeValues entries 2 to 5 with !!, so those keys must stay set.
     */
    fun refreshData() {

        // Bit 1 of the skin flags; together with isEdited it decides whether the plain use button
        // shows for non-VIP users.
        val hasUse = hasFlags(entity.flags, 1)

        gone(findViewById<ImageView>(R.id.iv_vip), VIPHelper.isVIP())

        gone(findViewById<View>(R.id.view_bar), !VIPHelper.isVIP())

        // Hidden for non-VIP users once the skin is edited or flagged. tv_use_vip is then shown,
        // and otherwise hidden, so one of the two buttons is visible.
        gone(findViewById<TextView>(R.id.tv_use), !VIPHelper.isVIP() && (isEdited || hasUse))


        gone(findViewById<LinearLayout>(R.id.tv_use_vip), findViewById<TextView>(R.id.tv_use).isVisible)


        // Falls back to the default slot and then to the fixed value. A received bgType 3 with no
        // image picked yet has no key 3, so key 1 (the received bgValue) is shown.
        val bg = bgTypeValues[bgType] ?: bgTypeValues[1] ?: "FFF0F2F5" // bgValue


        // On the background tab the top preview shows the default background (bgType 1) with the
        // current value; other tabs show that type's default color.
        if (type == 1) {
            findViewById<SkinBgView>(R.id.skin_bg_default).type = type // 顶部 渐变背景
            findViewById<SkinBgView>(R.id.skin_bg_default).bgType = 1 // 顶部 渐变背景
            findViewById<SkinBgView>(R.id.skin_bg_default).bgValue = bg // 顶部 渐变背景
        } else {
            findViewById<SkinBgView>(R.id.skin_bg_default).color = defaultValues[type]?.let { hex2Color(it) } ?: Color.BLACK // 顶部 渐变背景
        }



        val color2 = hex2Color(typeValues[TYPE_THEME_LIGHT]!!)
        val color3 = hex2Color(typeValues[TYPE_THEME_DARK]!!)
        val color4 = hex2Color(typeValues[TYPE_HEATMAP_DARK]!!)
        val color5 = hex2Color(typeValues[TYPE_HEATMAP_TEXT]!!)

        tint(findViewById<ImageView>(R.id.iv_level_theme).drawable, color = color2)

        tint(findViewById<ImageView>(R.id.iv_level_aux).drawable, color = color3)

        tint(findViewById<ImageView>(R.id.iv_level_heatmap_high).drawable, color = color4)

        tint(findViewById<ImageView>(R.id.iv_level_text_on_calendar).drawable, color = color5)

        tint(findViewById<ImageView>(R.id.iv_color_2).background, color = color2)
        tint(findViewById<ImageView>(R.id.iv_color_3).background, color = color3)
        tint(findViewById<ImageView>(R.id.iv_color_4).background, color = color4)
        tint(findViewById<ImageView>(R.id.iv_color_5).background, color = color5)

        tint(findViewById<ImageView>(R.id.iv_level_body).drawable, color = hex2Color(cardColor))

        // An empty bgTrans gives the gray color at a 0.4 factor, matching the 40% shown on the bar
        // label.
        val bgMaskColor = if (bgTrans.isEmpty()) alpha(color(R.color.gray_DDDDDD), 0.4f) else hex2Color(bgTrans)
        findViewById<SkinBgView>(R.id.iv_level_bg_1).bgMaskPaint.color = bgMaskColor

        findViewById<SkinBgView>(R.id.iv_bg_left).type = TYPE_BG
        findViewById<SkinBgView>(R.id.iv_bg_left).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_bg_left).bgValue = bg // 底部 渐变背景

        findViewById<SkinBgView>(R.id.iv_level_bg_1).type = TYPE_BG
        findViewById<SkinBgView>(R.id.iv_level_bg_1).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_level_bg_1).bgValue = bg // 底部 渐变背景

        findViewById<SkinBgView>(R.id.iv_level_bg_2).type = TYPE_BG
        findViewById<SkinBgView>(R.id.iv_level_bg_2).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_level_bg_2).bgValue = bg // 底部 渐变背景

        findViewById<SkinBgView>(R.id.iv_level_bg_3).type = TYPE_BG
        findViewById<SkinBgView>(R.id.iv_level_bg_3).bgType = bgType
        findViewById<SkinBgView>(R.id.iv_level_bg_3).bgValue = bg // 底部 渐变背景

        // A picked image is only loaded into the thumbnail while the custom background switch is
        // on and the image option is selected; it is center-cropped with 6dp corners.
        if (findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked) {
            if (valueTypes[TYPE_BG] == 2) { // 自定义 相簿

                val options = RequestOptions()
                        .transform(MultiTransformation(
                                CenterCrop(),
                                RoundedCornersTransformation(getDp(6), 0)
                        ))

                Glide.with(this@SkinEditActivity).load(bgPath)
                        .apply(options)
                        .into(findViewById<ImageView>(R.id.iv_bg_image))
            }
        }

        // 替换文字颜色
        if (entity.nightMode == 1) {
            tint(findViewById<ImageView>(R.id.iv_level_text).drawable, color = Color.BLACK)
            tint(findViewById<ImageView>(R.id.iv_level_text_on_bg).drawable, color = Color.WHITE)
        } else {
            tint(findViewById<ImageView>(R.id.iv_level_text_on_bg).drawable, color = Color.BLACK)
            tint(findViewById<ImageView>(R.id.iv_level_text).drawable, color = Color.WHITE)

        }

        // invisible keeps the nav bar preview's space, so the layout does not shift when the
        // switch changes.
        if (findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked) {
            invisible(findViewById<ImageView>(R.id.iv_level_nav_bar), true)
        } else {
            invisible(findViewById<ImageView>(R.id.iv_level_nav_bar), false)
        }


        // Only modes 2 (always) and 0 (follow system) have rows to select; mode 1 skins never
        // reach that tab.
        if (entity.nightMode != 1) {
            findViewById<LinearLayout>(R.id.ll_night_mode_always).isSelected = entity.nightMode == 2
            findViewById<LinearLayout>(R.id.ll_night_mode_by_system).isSelected = entity.nightMode == 0
        }

        // Card alpha as a whole percent: an alpha byte of 204 gives 0.8 * 100 = 80%.
        findViewById<TextView>(R.id.tv_color_transparent).setText("${(((hex2Color(cardColor) shr 24) and 0xff) / 255.0f * 100).toInt()}%")

        // Same inverted mapping as the bar: an alpha byte of 102 shows 60%, and an empty bgTrans
        // shows 40%.
        findViewById<TextView>(R.id.tv_bg_transparent).setText("${if (bgTrans.isEmpty()) 40 else (((((255.0f - ((hex2Color(bgTrans) shr 24) and 0xff))) / 255.0f) * 100).toInt())}%")
    }


    /**
     * Moves the hue and saturation/value bars to the stored custom color of the current tab. Only
     * the custom option has such a color, so other options leave the bars as they are.
     */
    fun resetSeekbar() {

        if (valueTypes[type] == 1) {
            val color: Int = hex2Color(multiColorValues[type]!!)
            findViewById<THueSeekBar>(R.id.seek_bar_color_multi).setColor(color)
            findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark).setColor(color)
        }
    }

    /**
     * Each handler updates fields and maps first and then calls showGone and/or refreshData, so
     * panels and preview always come from the updated state.
     */
    override fun initListener() {

        // 暗夜模式
        findViewById<FrameLayout>(R.id.fl_0).setOnClickListener {

            // showGone must run first because it sets type, which refreshData and resetSeekbar
            // read.
            showGone(0)

            refreshData()

            resetSeekbar()
        }

        // 背景色
        findViewById<FrameLayout>(R.id.fl_1).setOnClickListener {

            showGone(1)

            refreshData()

            resetSeekbar()
        }

        // 主题色
        findViewById<FrameLayout>(R.id.fl_2).setOnClickListener {

            showGone(2)

            refreshData()

            resetSeekbar()
        }

        // 辅助色
        findViewById<FrameLayout>(R.id.fl_3).setOnClickListener {

            showGone(3)

            refreshData()

            resetSeekbar()
        }

        findViewById<FrameLayout>(R.id.fl_4).setOnClickListener {

            showGone(4)

            refreshData()

            resetSeekbar()
        }

        findViewById<FrameLayout>(R.id.fl_5).setOnClickListener {

            showGone(5)

            refreshData()

            resetSeekbar()
        }

        findViewById<LinearLayout>(R.id.ll_night_mode_always).setOnClickListener {
            // Only the entity changes; the night mode choice is saved with the rest on the use
            // button.
            entity.setNightMode(2)

            refreshData()
        }

        findViewById<LinearLayout>(R.id.ll_night_mode_by_system).setOnClickListener {
            entity.setNightMode(0)

            refreshData()
        }

        findViewById<SwitchDuck>(R.id.switch_custom_bg).setOnClickListener {
            // The handler flips the switch's state itself, then rebuilds the panel, because
            // showGone and refreshData read isChecked.
            findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked = !findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked

            showGone()

            refreshData()
        }

        findViewById<FrameLayout>(R.id.fl_bg_duck).setOnClickListener {
            // The fallback value also becomes this tab's current value, so the previews repaint
            // with it.
            typeValues[type] = "FFF0F2F5"

            valueTypes[type] = COLOR_BG_DUCK

            if (type == TYPE_BG) {
                // bgType 0 selects bgTypeValues key 0, set to the same fallback in initData.
                bgType = 0
            }

            showGone()

            refreshData()
        }

        findViewById<FrameLayout>(R.id.fl_color_default).setOnClickListener {
            valueTypes[type] = COLOR_DEFAULT

            // defaultValues has entries only for types 1 to 5; !! throws if this runs on the night
            // mode tab.
            typeValues[type] = defaultValues[type]!!

            if (type == TYPE_BG) {
                bgType = 1
            }

            showGone()

            refreshData()
        }

        findViewById<FrameLayout>(R.id.fl_color_custom).setOnClickListener {
            valueTypes[type] = COLOR_MULTI

            // Restores the last custom color for this tab, kept even while other options were
            // chosen.
            typeValues[type] = multiColorValues[type]!!

            if (type == TYPE_BG) {
                bgType = 2
            }

            showGone()

            refreshData()
        }

        findViewById<FrameLayout>(R.id.fl_bg_img).setOnClickListener {

            PermissionManager.checkImagePermission(this) {

                val managerISNav: ISNav = ISNav.getInstance()

                // The picked image returns through onActivityResult under REQUEST_BG_IMAGE.
                managerISNav.toListActivity(this, ISConfig, REQUEST_BG_IMAGE)
            }
        }

        // Hue changes only feed the saturation/value bar; its colorChangeInvoke then runs the
        // listener below, which writes the maps.
        findViewById<THueSeekBar>(R.id.seek_bar_color_multi).hueChangeListener = {
            isEdited = true

            val requiredColor = it

            val seekBarLD = findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark)
            seekBarLD.hue = requiredColor
            seekBarLD.invalidate()
            seekBarLD.colorChangeInvoke()

        }

        // The new color becomes both this tab's stored custom color and its current value. On the
        // background tab it also replaces the value of the current bgType slot.
        findViewById<TSatValSeekBar>(R.id.seek_bar_color_light_dark).colorChangeListener = {
            isEdited = true

            multiColorValues[type] = color2Hex(it) // 修改原始值

            typeValues[type] = color2Hex(it)

            if (type == TYPE_BG) {
                bgTypeValues[bgType] = color2Hex(it)

                TLog.e(TAG, "")
            }

            refreshData()
        }

        // Runs only when the second argument is true. The mask is the gray color at factor 1 - p,
        // matching the inverted reading in initData.
        findViewById<TSeekBar>(R.id.seek_bar_bg_transparent).onChangeListener = { p, b ->

            if (b) {
                isEdited = true
                bgTrans = color2Hex(alpha(color(R.color.gray_DDDDDD), 1 - p))

                Log.e(TAG, "bgTrans:${bgTrans}")

                // Rebuilds the image background value in the same "path#DUCK#mask" form used by
                // onActivityResult and the use button.
                bgTypeValues[bgType] = bgPath + "#DUCK#" + bgTrans

                refreshData()
            }
        }


        findViewById<TSeekBar>(R.id.seek_bar_color_transparent).onChangeListener = { p, b ->

            if (b) {
                isEdited = true

                // Always derived from initEntity.cardColor rather than the current cardColor, so
                // each move starts from the same base.
                cardColor = color2Hex(alpha(hex2Color(initEntity.cardColor), p))

                refreshData()
            }
        }

        findViewById<TextView>(R.id.tv_use).setOnClickListener {

            // Collects the four current theme values into colors before saving; entries past index
            // 3 keep their parsed values.
            colors[0] = hex2Color(typeValues[TYPE_THEME_LIGHT]!!)
            colors[1] = hex2Color(typeValues[TYPE_THEME_DARK]!!)
            colors[2] = hex2Color(typeValues[TYPE_HEATMAP_DARK]!!)
            colors[3] = hex2Color(typeValues[TYPE_HEATMAP_TEXT]!!)
            entity.colors = colors.map { color2Hex(it) }.joinToString(",")

            if (findViewById<SwitchDuck>(R.id.switch_custom_bg).isChecked) {
                // valueTypes[TYPE_BG] picks the stored background kind. An image stores
                // "path#DUCK#mask" as bgValue with bgType 3.
                entity.setBgType(
                        when (valueTypes[TYPE_BG]) {
                            // COLOR_DEFAULT saves bgType 1 without setting bgValue, so the entity
                            // keeps its cloned bgValue.
                            COLOR_BG_DUCK -> { // 无色
                                0
                            }
                            COLOR_DEFAULT -> { // 默认色
                                1
                            }
                            COLOR_MULTI -> { // 自定义多色
                                entity.setBgValue(typeValues[TYPE_BG]!!)
                                2
                            }
                            COLOR_IMAGE -> { // 自定义图片
                                entity.setBgValue("$bgPath#DUCK#$bgTrans")
                                3 // 相簿皮肤
                            }
                            else -> {
                                0
                            }
                        })

                // 卡片色
                entity.setCardColor(cardColor)

            } else {
                // With the switch off, the background is cleared and the card color is not saved.
                entity.setBgType(0)
                entity.setBgValue("")
            }

            // A skin with a numeric localId is saved only when the entity no longer equals
            // initEntity, and then under a new uuid. Other skins are saved under their current
            // localId every time.
            if (RegexUtils.isNumber(entity.localId)) {
                if (initEntity != entity) { // 有修改时另存为新皮肤
                    TLog.e(TAG, "------------- save :  111$entity  init:$initEntity")
                    entity.setLocalId(Common.uuid())
                    SkinDBHelper.save(entity)
                }
            } else {
                TLog.e(TAG, "------------- save : 222$entity")
                SkinDBHelper.save(entity)
            }

            UMUtils.onEvent("skin_success", entity.name)

            // 主动保存下由于切换主题
            MMKVUtil.put("skin_localId".appendGuid(), entity.localId)
            // The chosen id is stored before the skin is reloaded and the EventSkin event is
            // posted, then the screen closes.
            SkinManager.reloadSkin()
            EventBus.getDefault().post(EventSkin())
            finish()
        }
    }

    /**
     * Hands the whole working entity to the four bottom background previews.
     */
    fun loadBg() {
        findViewById<SkinBgView>(R.id.iv_bg_left).skin = entity
        findViewById<SkinBgView>(R.id.iv_level_bg_1).skin = entity
        findViewById<SkinBgView>(R.id.iv_level_bg_2).skin = entity
        findViewById<SkinBgView>(R.id.iv_level_bg_3).skin = entity
    }

    /**
     * Selects the bgTypeValues slot in use: 0 none, 1 default, 2 custom color, 3 image.
     */
    var bgType = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results are handled; anything other than an image result with data goes
        // to the Tencent SDK with the QQHelper listener.
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            if (data != null && requestCode == REQUEST_BG_IMAGE) {
                bgPath = data.getStringExtra("result").toString()

                // Image results mark the image option on the current tab; bgType changes only when
                // that tab is the background tab.
                colorTypes[type] = COLOR_IMAGE

                valueTypes[type] = COLOR_IMAGE

                if (type == TYPE_BG) {
                    bgType = 3
                }

                // Fills the bgTypeValues slot with "path#DUCK#mask", then showGone reveals the
                // mask bar and refreshData loads the thumbnail.
                bgTypeValues[bgType] = bgPath + "#DUCK#" + bgTrans

                showGone()

                refreshData()

            } else { // QQ 登录
                Tencent.onActivityResultData(requestCode, resultCode, data, QQHelper.getInstance().listener)
            }
        }
    }


    val adapter = Adapter()

    /**
     * Decodes the file and fills the adapter with 21 label and color pairs: seven swatch colors,
     * then the title text color and the body text color for the same seven swatches. Missing
     * swatches fall back to white, and the text color labels repeat between the two groups.
     */
    fun loadTest(path: String) {
        val bitmap = BitmapFactory.decodeFile(path)

        // 使用 Palette 库提取调色板
        val palette = Palette.from(bitmap).generate()

        val colors = ArrayList<Pair<String, Int>>()

        // 获取主色
        val dominantColor = palette.getDominantColor(Color.WHITE)
        colors.add(Pair("主色调", dominantColor))

        // 获取更多的颜色信息
        val mutedColor = palette.getMutedColor(Color.WHITE)
        colors.add(Pair("柔和的颜色", mutedColor))

        val darkMutedColor = palette.getDarkMutedColor(Color.WHITE)
        colors.add(Pair("柔和的暗色", darkMutedColor))

        val lightMutedColor = palette.getLightMutedColor(Color.WHITE)
        colors.add(Pair("柔和的亮色", lightMutedColor))

        val vibrantColor = palette.getVibrantColor(Color.WHITE)
        colors.add(Pair("有活力的颜色", vibrantColor))

        val darkVibrantColor = palette.getDarkVibrantColor(Color.WHITE)
        colors.add(Pair("有活力的暗色", darkVibrantColor))

        val lightVibrantColor = palette.getLightVibrantColor(Color.WHITE)
        colors.add(Pair("有活力的亮色", lightVibrantColor))


        colors.add(Pair("主色调-字色", palette.dominantSwatch?.titleTextColor ?: Color.WHITE))

        colors.add(Pair("柔和的颜色-字色", palette.mutedSwatch?.titleTextColor ?: Color.WHITE))

        colors.add(Pair("柔和的暗色-字色", palette.darkMutedSwatch?.titleTextColor ?: Color.WHITE))

        colors.add(Pair("柔和的亮色-字色", palette.lightMutedSwatch?.titleTextColor ?: Color.WHITE))

        colors.add(Pair("有活力的颜色-字色", palette.vibrantSwatch?.titleTextColor ?: Color.WHITE))

        colors.add(Pair("有活力的暗色-字色", palette.darkVibrantSwatch?.titleTextColor ?: Color.WHITE))

        colors.add(Pair("有活力的亮色-字色", palette.lightVibrantSwatch?.titleTextColor ?: Color.WHITE))


        colors.add(Pair("主色调-字色", palette.dominantSwatch?.bodyTextColor ?: Color.WHITE))

        colors.add(Pair("柔和的颜色-字色", palette.mutedSwatch?.bodyTextColor ?: Color.WHITE))

        colors.add(Pair("柔和的暗色-字色", palette.darkMutedSwatch?.bodyTextColor ?: Color.WHITE))

        colors.add(Pair("柔和的亮色-字色", palette.lightMutedSwatch?.bodyTextColor ?: Color.WHITE))

        colors.add(Pair("有活力的颜色-字色", palette.vibrantSwatch?.bodyTextColor ?: Color.WHITE))

        colors.add(Pair("有活力的暗色-字色", palette.darkVibrantSwatch?.bodyTextColor ?: Color.WHITE))

        colors.add(Pair("有活力的亮色-字色", palette.lightVibrantSwatch?.bodyTextColor ?: Color.WHITE))

        adapter.setNewInstance(colors.toMutableList())
    }

    /**
     * Peek height is the screen height minus 414dp, 48dp, the status bar and the nav bar height (1
     * when the nav bar is hidden). With 1242 + 144 + 72 px and a 126px nav bar on a 2400px screen,
     * the peek height is 816px.
     */
    fun reloadPeekHeight() {

        val bottomSheetBehavior = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.cl_bottom_sheet))

        val peekHeight = getDp(414) + getDp(48) + statusBarHeight()
        val bottomBarHeight = if (BarUtils.isNavBarVisible(this)) BarUtils.getNavBarHeight() else 1
        bottomSheetBehavior.peekHeight = ScreenUtils.getScreenHeight() - (peekHeight + bottomBarHeight)
    }

    /**
     * Each item shows its label with the color as the text view's background.
     */
    class Adapter : BaseQuickAdapter<Pair<String, Int>, BaseViewHolder>(R.layout.item_simple_text) {

        override fun convert(holder: BaseViewHolder, item: Pair<String, Int>) {
            holder.setText(R.id.tv_item_name, item.first)
                    .setBackgroundColor(R.id.tv_item_name, item.second)
        }
    }
}

/*
 * Shows the skin (theme) picker: a header with default and night previews and the user's own
 * skins, then built-in skins grouped by section. loadData runs in a coroutine. It clears the share
 * codes on the user's stored skins, saves the shares the server reports, re-reads the custom list
 * and then calls loadCustom to fill GroupAdapter and SkinAdapter. onLoadSkin reloads the lists and
 * copies the stored selection ids into both adapters and the header marks. When the "select_model"
 * extra is true, tapping a skin returns its colors to the caller instead of opening the editor. A
 * picked picture comes back through onActivityResult, is copied into the image folder and is
 * turned into a new skin for the editor.
 */
package com.drasatro.duck.feature.skin

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.data.params.ShareCodeParams
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.SkinDBHelper
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.HttpSkin
import com.drasatro.duck.util.FileUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.color
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.screenHeight
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.hasFlags

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主题
 */
class SkinActivity : BaseActivity2() {
    /**
     * rvCustom, ivSelected, ivSelected2 and llCustomHeader are found inside the header in
     * initView, so loadCustom and onLoadSkin need initView to have run first.
     */
    lateinit var rvCustom: RecyclerView
    lateinit var ivSelected: ImageView
    lateinit var ivSelected2: ImageView
    /**
     * Built once in initView and reused each time the custom tile opens the image picker.
     */
    lateinit var ISConfig: ISListConfig
    lateinit var llCustomHeader: View

    /**
     * Lazy because the adapter keeps this activity so a group item can call setResult and finish
     * in select mode.
     */
    val adapter by lazy {
        GroupAdapter(this)
    }
    val adapterCustom: SkinAdapter = SkinAdapter()

    /**
     * True when the caller only wants a skin chosen and returned; read from the launching intent
     * and defaulting to false.
     */
    val selectModel by lazy {
        intent.getBooleanExtra("select_model", false)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_skin_list2
    }

    override fun initView() {
        // Sets the Glide loader the image picker uses for thumbnails; it has to be set before
        // toListActivity is called.
        ISNav.getInstance().init { context, path, imageView ->
            Glide.with(context).load(path).into(imageView);
        }

        // Single selection, cropped to the screen's width and height, so the picture fits as a
        // full-screen background.
        val config = ISListConfig.Builder()
                .multiSelect(false)
                .btnBgColor(Color.parseColor("#FBFFFFFF"))
                .btnTextColor(Color.parseColor("#FB333333"))
                .statusBarColor(Color.parseColor("#FBFFFFFF"))
                .titleColor(Color.parseColor("#FB333333"))
                .title("所有图片")
                .backResId(R.mipmap.ic_back)
                .titleBgColor(Color.WHITE)
                .cropByImageMaxSize(true)
                .cropSize(screenWidth, screenHeight, screenWidth, screenHeight)
                .needCrop(true)
                .filePath("")
                .build()
        ISConfig = config
        // This recycler_view belongs to the activity layout and holds the grouped skins.
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.addFooterView(LayoutInflater.from(this).inflate(R.layout.item_footer_space_bottom_50, null, false))
        val header = LayoutInflater.from(this).inflate(R.layout.item_header_skin, null, false)
        // Inside apply, findViewById is the header view's own lookup, so recycler_view below is
        // the header's nested custom list, not the list set up above.
        header.apply {
            // 预览
            val skinPreviewV2 = findViewById<SkinPreview>(R.id.skin_preview)
            val skinPreviewV3 = findViewById<SkinPreview>(R.id.skin_preview2)
            ivSelected = findViewById(R.id.iv_selected)
            ivSelected2 = findViewById(R.id.iv_selected2)
            rvCustom = findViewById(R.id.recycler_view)
            llCustomHeader = findViewById(R.id.ll_custom_header)

            // Colors are stored as one comma-separated string and each part becomes a color int;
            // the !! below throws if the skin has no colors.
            val defaultColors = SkinManager.defaultSkin.colors?.split(",")?.map {
                it.hex2Color()
            }
            skinPreviewV2.colors = defaultColors!!.toIntArray()
            // The background value is parsed with 0xFFF0F2F5 passed to hex2Color as the fallback.
            skinPreviewV2.bgPaint.color = SkinManager.defaultSkin.bgValue.hex2Color(0xFFF0F2F5.toInt())
            skinPreviewV2.invalidate()

            val nightColors = SkinManager.nightSkin.colors?.split(",")?.map {
                it.hex2Color()
            }
            skinPreviewV3.colors = nightColors!!.toIntArray()
            skinPreviewV3.bgPaint.color = SkinManager.nightSkin.bgValue.hex2Color(0xFFF0F2F5.toInt())
            skinPreviewV3.invalidate()

            // 默认主题
            findViewById<View>(R.id.cl_item_skin_default).setOnClickListener {
                // 选择主题模式
                if (selectModel) {
                    // In select mode the raw colors string is returned with RESULT_OK and the
                    // screen closes.
                    val intent = Intent()
                    intent.putExtra("colors", SkinManager.defaultSkin.colors)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    SkinEditActivity2.start(this@SkinActivity, SkinManager.defaultSkin)
                }
            }

            // 夜间主题
            findViewById<View>(R.id.cl_item_skin_night).setOnClickListener {
                // 选择主题模式
                if (selectModel) {
                    val intent = Intent()
                    intent.putExtra("colors", SkinManager.nightSkin.colors)
                    // is_night is added only for the night skin so the caller can tell the two
                    // built-in choices apart.
                    intent.putExtra("is_night", true)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    SkinEditActivity2.start(this@SkinActivity, SkinManager.nightSkin)
                }
            }

            findViewById<View>(R.id.cl_item_skin_custom).setOnClickListener {
                // Request code 100 is the one onActivityResult turns into a new skin.
                ISNav.getInstance().toListActivity(this@SkinActivity, ISConfig, 100);
            }

            findViewById<View>(R.id.recycler_view)
            // The header is added to the group adapter, so it scrolls as the first row above every
            // group.
            adapter.addHeaderView(this)
        }
        rvCustom.adapter = adapterCustom

        // Select mode hides the custom-image tile and the share-code import button, and tells
        // GroupAdapter to return results instead of opening the editor.
        if (selectModel) {
            adapter.selectModel = true

            header.findViewById<View>(R.id.cl_item_skin_custom).invisible(true)
            findViewById<TextView>(R.id.tv_share_code).gone(true)
        }
    }

    /**
     * Delivered on the main thread; this only works because isRegisterEventBus returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            // Only TYPE_REFRESH_SKIN_LIST triggers a reload; every other type is ignored.
            Event.TYPE_REFRESH_SKIN_LIST -> {
                loadData()
            }
        }
    }

    override fun initData() {
    }

    override fun isRegisterEventBus(): Boolean {
        return true;
    }

    /**
     * Grouping runs on Dispatchers.Default; the adapters are updated after withContext returns,
     * back on the caller's dispatcher.
     */
    suspend fun loadCustom() {
        val groupList = withContext(Dispatchers.Default) {
            var customList = SkinDBHelper.tSkin
            // Skins are bucketed by their groupName string, so skins with the same groupName end
            // up in one group whatever their order in tSkin.
            var map: MutableMap<String, MutableList<SkinBean>> = mutableMapOf()
            for (bean in customList) {
                var list = map[bean.groupName]
                if (list == null) {
                    list = mutableListOf()
                    map[bean.groupName] = list
                }
                list.add(bean)
            }
            var groupList = map.map {
                // groupName has the form "<sort>#DUCK#<name>", so "3#DUCK#Spring" gives sort 3 and
                // name "Spring". A name without the separator makes key[1] throw, and a
                // non-numeric prefix makes toInt throw.
                val key = it.key.split("#DUCK#")
                SkinGroup().apply {
                    name = key[1]
                    skinList = it.value.toMutableList()
                    sort = key[0].toInt()
                }
            }.sortedBy {
                it.sort
            }.toMutableList()
            groupList
        }

        adapter.setNewInstance(groupList)

        // 设置自定义主题列表
        adapterCustom.setNewInstance(SkinManager.customList.toMutableList())
        // The custom section heading is hidden whenever the user has no custom skins.
        llCustomHeader.gone(adapterCustom.data.isEmpty())
    }

    /**
     * The order matters. Every stored share code is blanked first, then the server's current
     * shares are saved over them, so only skins still shared keep a code. Swapping the two steps
     * would wipe the server's codes.
     */
    override fun loadData() {
        launch {
            // 清空自定义列表Code
            SkinManager.customList = SkinDBHelper.queryByUser()
            for (skinBean in SkinManager.customList) {
                skinBean.shareCode = ""
                SkinDBHelper.save(skinBean)
            }

            var bean = HttpSkin.userShareSkinBean()
            // A null response saves nothing, but the list is still re-read and shown.
            bean?.let {
                for (skinBean in it.result) {
                    SkinDBHelper.save(skinBean)
                }
            }
            SkinManager.customList = SkinDBHelper.queryByUser()
            loadCustom()
        }
    }

    override fun initListener() {

        // Only taps on these two child views reach the child listener; other taps on the item go
        // to the item click listener below.
        adapterCustom.addChildClickViewIds(R.id.cl_theme, R.id.iv_delete)
        adapterCustom.setOnItemChildClickListener { _, view, position ->
            var bean = adapterCustom.getItem(position)
            when (view.id) {
                R.id.cl_theme -> {
                    UMUtils.onEvent("skin_visit", "用户自定义")
                    SkinEditActivity2.start(this, bean)
                }
                R.id.iv_delete -> {
                    // A server skin is removed only after the user confirms and the server call
                    // succeeds; only then is the local copy deleted and the list reloaded.
                    if (with(SkinManager) { bean.isServer() }) {
                        AppDialog.showMessageDialog(this, Gravity.BOTTOM, _title = "删除云端主题", _message = "确认删除吗，删除后主题编号也会一起失效，他人将无法导入您分享的主题", _ok = "删除") {
                            launch {
                                showLoadingDialog("删除中")
                                var bean1 = HttpSkin.delShareSkinBean(bean.localId)
                                bean1?.let {
                                    toast { "删除成功" }

                                    // If the deleted skin is the one in use, the stored selection
                                    // is pointed at the default skin before reloadSkin runs.
                                    if (bean.localId == SkinManager.skinBean.localId) {
                                        MMKVUtil.put(appendGuid("skin_localId"), SkinManager.defaultSkin.localId)
                                    }
                                    // 加载主题
                                    SkinManager.reloadSkin()
                                    SkinDBHelper.delete(bean)
                                    loadData()
                                }
                                // Runs whether or not the delete call returned a result, so the
                                // loading dialog always closes.
                                dismissLoadingDialog()
                            }
                        }
                    } else {
                        if (bean.localId == SkinManager.skinBean.localId) {
                            MMKVUtil.put(appendGuid("skin_localId"), SkinManager.defaultSkin.localId)
                        }
                        SkinDBHelper.delete(bean)
                        // 加载主题
                        SkinManager.reloadSkin()

                        loadData()
                    }
                }
            }
        }
        // In select mode the chosen custom skin's colors are returned; otherwise the skin opens in
        // the editor.
        adapterCustom.setOnItemClickListener { adapter, _, position ->
            // 选择主题模式
            val bean = (adapter as SkinAdapter).getItem(position)
            if (selectModel) {
                val intent = Intent()
                intent.putExtra("colors", bean.colors)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                UMUtils.onEvent("skin_visit", "用户自定义")
                SkinEditActivity2.start(this, bean)
            }
        }

        findViewById<TextView>(R.id.tv_share_code).setOnClickListener {
            UMUtils.onEvent("skin_import", UMUtils.getIsVIPValue())
            // An empty code only shows a toast and returns false. Otherwise the lookup starts in a
            // coroutine and true is returned at once, before any result arrives; the dialog is
            // dismissed only after a successful lookup.
            AppDialog.showInputDialog(this, _title = "主题编号", _hint = "输入主题编号", _ok = "导入") { value, dialog ->
                if (value.isEmpty()) {
                    toast { "请输入主题编号" }
                    false
                } else {
                    launch {
                        showLoadingDialog("获取中")
                        var bean = HttpSkin.useShareSkinBean(ShareCodeParams().apply {
                            shareCode = value
                        })
                        bean?.let {
                            // 生成新的localId
                            it.result.localId = Common.uuid()
                            it.result.flags = 1
                            SkinEditActivity2.start(this@SkinActivity, it.result, false, true)
                            dialog.dismiss()
                        }

                        dismissLoadingDialog()
                    }
                    true
                }
            }
        }
    }

    // 更新主题色
    override fun onLoadSkin() {
        TLog.e("BaseActivity2", "onLoadSkin")

        loadData()

        // Both ids come from per-user keys, and "1" is used when nothing is stored.
        adapter.selectId = MMKVUtil.get(appendGuid("skin_localId"), "1")
        adapter.lightSelectedId = MMKVUtil.get(appendGuid("last_light_skin_id"), "1")
        adapter.notifyDataSetChanged()


        // The custom list uses the same selection ids as the grouped lists, so one skin is marked
        // in both places.
        adapterCustom.selectId = adapter.selectId
        adapterCustom.lightSelectedId = adapter.lightSelectedId
        adapterCustom.notifyDataSetChanged()

        TLog.e("BaseActivity2", "selectId:${adapter.selectId}   lightSelectedId:${adapter.lightSelectedId}")

        // The header's two built-in previews get their marks from the same ids.
        ivSelected.setSelected(SkinManager.defaultSkin, adapter.selectId, adapter.lightSelectedId)
        ivSelected2.setSelected(SkinManager.nightSkin, adapter.selectId, adapter.lightSelectedId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result with no data is ignored.
        if (resultCode != RESULT_OK || (data == null)) {
            return
        }
        val result = data.getStringExtra("result");

        val srcFile = File(result)

        // copy files to project.
        var dstFilePath = "${Constants.PATH_IMAGE}img_${Common.uuid()}${srcFile.name.substring(srcFile.name.lastIndexOf(".").takeIf { it >= 0 } ?: srcFile.name.length)}"
        val dstFile = File(dstFilePath)
        val bgImg = dstFile.absolutePath
        // The picked file is copied into the app's image folder and the source file is then
        // deleted, so only the copy is kept.
        FileUtils.copyFile(srcFile, dstFile)
        FileUtils.delete(srcFile)

        when (requestCode) {
            // Request codes 100 and 101 are handled the same way: colors are picked from the
            // copied image and the result opens in the editor as a new skin.
            100, 101 -> {
                UMUtils.onEvent("skin_visit", "自定义主题")
                SkinEditActivity2.start(this, SkinManager.pickImageColor(bgImg), false)
            }
        }

    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SkinActivity::class.java))
        }
    }


    /**
     * Each group row holds its own nested RecyclerView of skins, fed from the group's skinList.
     */
    class GroupAdapter(var context_: BaseActivity2) : BaseQuickAdapter<SkinGroup, BaseViewHolder>(R.layout.item_skin_group) {
        var selectId: String? = null
        var lightSelectedId: String? = null
        var selectModel = false

        override fun convert(holder: BaseViewHolder, item: SkinGroup) {
            holder.setText(R.id.tv_group_name, item.name)
            var rv = holder.getView<RecyclerView>(R.id.recycler_view)
            // A row creates its nested adapter only once; a recycled row keeps it, so the
            // selection ids, data and click listener are replaced on every bind.
            var adapter = if (rv.adapter == null) {
                SkinAdapter().apply {
                    rv.adapter = this
                }
            } else {
                rv.adapter as SkinAdapter
            }
            adapter.selectId = selectId
            adapter.lightSelectedId = lightSelectedId
            adapter.setNewInstance(item.skinList)
            adapter.setOnItemClickListener { _, _, position ->
                val skinBean = adapter.getItem(position)
                if (selectModel) {
                    val intent = Intent()
                    intent.putExtra("colors", skinBean.colors)
                    context_.setResult(RESULT_OK, intent)
                    context_.finish()
                } else {
                    skinBean.let {
                        // 免费
                        if (skinBean.flags.hasFlags(2) && !VIPHelper.isVIP()) {
                            UMUtils.onEvent("skin_free", it.name)
                        }
                    }
                    SkinEditActivity2.start(context_, skinBean)
                }
            }
        }

    }

    /**
     * Built by loadCustom; name and sort both come from the split groupName.
     */
    data class SkinGroup(var name: String = "", var skinList: MutableList<SkinBean> = mutableListOf(), var sort: Int = 0)


    /**
     * The same item adapter is used for every group row and for the header's custom list; selectId
     * and lightSelectedId must be set before binding.
     */
    class SkinAdapter() : BaseQuickAdapter<SkinBean, BaseViewHolder>(R.layout.item_skin_theme2) {
        var selectId: String? = null
        var lightSelectedId: String? = null

        override fun convert(holder: BaseViewHolder, item: SkinBean) {
            val preview = holder.getView<SkinPreview>(R.id.skin_preview)
            val cl_custom_remove = holder.getView<View>(R.id.cl_custom_remove)
            val iv_custom_add = holder.getView<View>(R.id.iv_custom_add)
            val iv_share = holder.getView<ImageView>(R.id.iv_share)
            val tv_share_msg = holder.getView<TextView>(R.id.tv_share_msg)
            val tv_name = holder.getView<TextView>(R.id.tv_name)
            val iv_delete = holder.getView<ImageView>(R.id.iv_delete)
            val iv_flag = holder.getView<ImageView>(R.id.iv_flag)
            val iv_selected = holder.getView<ImageView>(R.id.iv_selected)


            preview.skin = item
            iv_selected.setSelected(item, selectId, lightSelectedId)

            tv_name.setTextColor(SkinManager.textOnBg())
            // The tv_free label shows only when bit 2 is set and the user is not VIP.
            holder.setGone(R.id.tv_free, !item.flags.hasFlags(2) || VIPHelper.isVIP())
            iv_delete.drawable.tint(SkinManager.textLevel8())
            // Custom and server skins show the share controls, tinted with the preview's first
            // color. Other skins show their name, hide delete and show iv_flag only when bit 1 is
            // set.
            if (with(SkinManager) { item.isCustom() } || with(SkinManager) { item.isServer() }) {
                cl_custom_remove.gone(true)
                iv_custom_add.gone(false)
                iv_share.setImageResource(if (with(SkinManager) { item.isServer() }) R.mipmap.ic_skin_cloud else R.mipmap.ic_skin_share)
                iv_share.drawable.tint(preview.colors[0])
                tv_share_msg.setTextColor(preview.colors[0])
            } else {
                cl_custom_remove.gone(false)
                iv_custom_add.gone(true)
                cl_custom_remove.background.tint(preview.colors[0])
                tv_name.text = item.name
                iv_delete.gone(true)
                iv_flag.gone(!item.flags.hasFlags(1))
            }

            iv_custom_add.setOnClickListener {
                // A warning appears only when the share limit is reached and the skin is not
                // already on the server; a skin that is already shared goes straight to the share
                // screen.
                if (SkinDBHelper.isOverServerCount() && !with(SkinManager) { item.isServer() }) {
                    AppDialog.showMessageDialog(context, Gravity.BOTTOM, _title = "主题分享上限", _message = "最多支持同时分享${UserHelper.getInstance().getUser().skinBeanLimitCount}个主题，继续分享将会按时间顺序覆盖已分享的主题，要继续分享吗？", _ok = "继续并分享") {
                        SkinShareActivity.start(it.context, item)
                    }
                } else {
                    SkinShareActivity.start(it.context, item)
                }
            }
        }

    }

}

/**
 * Shows a check for the skin matching selectId and a second icon for the one matching
 * lightSelectedId; the check wins when both ids match. When the current skin's nightMode is 2, the
 * item matching lightSelectedId is hidden straight away.
 */
fun ImageView.setSelected(item: SkinBean, selectId: String?, lightSelectedId: String?) {
    if (SkinManager.skinBean.nightMode == 2 && lightSelectedId == item.localId) {
        gone(true)
        return
    }
    background = SkinManager.shape_border_1_body_solid_color(color(R.color.blue_6186FF))
    gone(!(item.localId == selectId || lightSelectedId == item.localId))
    // Only a visible mark gets its icon and tint; a hidden view keeps whatever it showed before.
    if (visibility == View.VISIBLE) {
        setImageResource(
            if (item.localId == selectId) R.mipmap.ic_checked_white else R.mipmap.ic_skin_light_selected
        )
        drawable.tint(SkinManager.textOnBg())
    }
}

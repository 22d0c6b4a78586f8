/*
 * Screen for creating or editing a subcategory under a given parent category. initData reads the
 * launch extras and either clones the passed Category or builds a fresh one, and loadData then
 * fills the color, tab and icon lists and picks the starting icon. The shared `category` field is
 * the working copy: every listener writes into it and refreshes the preview view, and save
 * validates it before persisting it. loadData reads `category` and `colorsList`, which initData
 * assigns, so it must run after initData.
 */
package com.drasatro.duck.feature.category

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.feature.adapter.ColorSelectRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.getStringArray
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.isCategoryOverCount
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.CategoryView

import kotlinx.android.synthetic.main.activity_category_child_edit.*
import kotlinx.coroutines.launch

class CategoryChildEditActivity : BaseActivity2() {
    companion object {

        /**
         * Puts the extras under the keys initData reads back. A null `category` means a new entry,
         * and `isLead` marks an entry coming from an import.
         */
        @JvmStatic
        fun start(
                context: Context,
                parent: Category,
                category: Category?,
                attr: Int,
                bookId: String,
                isLead: Boolean = false
        ) {
            val intent = Intent(context, CategoryChildEditActivity::class.java)
            intent.putExtra("parent", parent)
            intent.putExtra("category", category)
            intent.putExtra("attr", attr)
            intent.putExtra("book_id", bookId)
            intent.putExtra("is_lead", isLead)
            context.startActivity(intent)
        }
    }

    /**
     * Stays true when no category is passed, and also for imported ones. It is false only when an
     * existing category is edited, and it drives the title, the count-limit check and which icon
     * is preselected.
     */
    var isNew: Boolean = true

    /**
     * Overwritten in initData from the "attr" extra, which defaults to 0, so the initial value
     * here is never used after launch.
     */
    var attr: Int = 1

    lateinit var parent: Category
    lateinit var category: Category

    lateinit var bookId: String

    /**
     * 从导入分类过来
     */
    var isLead = false

    /**
     * Hex strings that carry a leading "#". The click listener strips it before storing into
     * colorHex, and loadData adds it back when matching.
     */
    lateinit var colorsList: MutableList<String>

    val adapterColor = ColorSelectRVAdapter(R.layout.item_color_x)

    val adapterTab = TabAdapter()

    val adapterIcon = IconAdapter().apply { animationEnable = true }

    /**
     * Measured once, on the first tab scroll, and reused for every later centering.
     */
    val rvTabRect by lazy {
        val rect = Rect()
        rv_tab.getGlobalVisibleRect(rect)
        rect
    }

    lateinit var iconLayoutManager: GridLayoutManager

    lateinit var tabLayoutManager: LinearLayoutManager

    val dataManager: StaticDataManager = StaticDataManager.getInstance()

    /**
     * Estimated maximum horizontal scroll of the color list, used to turn the scroll offset into a
     * 0..1 bias for the indicator bar.
     */
    var rvColorWidth = 0f

    var tabItemHeight: Float = 0f

    override fun initView() {
        iconLayoutManager = rv_icon.layoutManager as GridLayoutManager
        tabLayoutManager = rv_tab.layoutManager as LinearLayoutManager
        rv_icon.itemAnimator?.changeDuration = 0
        category_child_view.style = 2
    }

    override fun getLayoutId(): Int
        = R.layout.activity_category_child_edit

    override fun initData() {
        colorsList = getStringArray(R.array.category_bg_colors).toMutableList()
        // Each color item is taken as 48/360 of the screen width. For example, with a 1080px
        // screen, 12 colors and 20dp = 60px, the result is 144*12 + 60 - 1080 = 708px.
        rvColorWidth = screenWidth * 48 / 360f * colorsList.size + 20.dp - screenWidth
        // One tab is taken as 40/360 of the screen width, for example 120px on a 1080px screen.
        tabItemHeight = screenWidth * 40 / 360f * 1
        val category = intent.getSerializableExtra("category") as? Category
        attr = intent.getIntExtra("attr", 0)
        bookId = intent.getStringExtra("book_id")!!
        parent = intent.getSerializableExtra("parent") as Category
        isLead = intent.getBooleanExtra("is_lead", false)
        // With no category extra, a new entity with a fresh localId is built from the parent.
        if (category == null) {
            resetEntity()
        } else {
            //从导入分类过来的
            if (!isLead) {
                isNew = false
            }
            // Listeners mutate `category` freely, so they work on a clone rather than on the
            // object taken from the intent.
            this.category = category.clone()
        }
    }

    override fun loadData() {
        launch {
            tv_add_again.gone(isLead)
            rv_color.adapter = adapterColor
            adapterColor.setNewInstance(colorsList)
            adapterColor.selectedColor = "#" + category.colorHex
            rv_color.scrollToPosition(adapterColor.data.indexOf(adapterColor.selectedColor))

            rv_tab.adapter = adapterTab
            rv_icon.adapter = adapterIcon

            var selectIcon: IconEntity? = null
            // Runs off the main thread. Type-1 icons are sorted by `sort`, then grouped by
            // typeName; groupBy keeps first-seen order, so tabs follow the sort. Each group
            // becomes a header entry followed by its icons.
            val (tabList, iconList) = withDefault {
                val iconList = dataManager.tIconMap
                        .values
                        .sortedBy { it.sort }
                        .filter { it.type == 1 }
                val group = iconList.groupBy { it.typeName }
                val tabList = mutableListOf<String>()
                val list1 = mutableListOf<IconEntity>()
                for (typeName in group.keys) {
                    tabList.add(typeName)
                    list1.add(IconEntity(headerTitle = typeName))
                    //手动填充增加一个填充项目
                    if (typeName == "其") {
                        val tIcon = TIcon()
                        tIcon.id = 0L
                        list1.add(IconEntity(icon = tIcon))
                    }
                    val icons = group[typeName]
                    icons?.forEach {
                        val iEntity = IconEntity(icon = it)
                        // The first icon whose id matches wins. When isNew, that is the first real
                        // icon of the first group, since the id-0 filler is added outside this
                        // loop. An imported category therefore also gets the first icon.
                        if ((it.id == category.iconId || isNew) && selectIcon == null) {
                            selectIcon = iEntity
                        }
                        list1.add(iEntity)
                    }
                }
                tabList to list1
            }
            adapterTab.setNewInstance(tabList)
            adapterIcon.setNewInstance(iconList)
            // Scrolls only when editing. The chosen icon's id is written back, so a new category
            // starts with the first icon's id.
            selectIcon?.let { iEntity ->
                if (!this@CategoryChildEditActivity.isNew) {
                    val index = iconList.indexOf(iEntity)
                    rv_icon.scrollToPosition(index)
                }
                adapterIcon.selectedIcon = iEntity
                iEntity.icon?.let { icon ->
                    category.iconId = icon.id!!
                }
            }
            // Runs last, so the preview is drawn with the iconId picked above.
            processRawData()
        }
    }

    fun processRawData() {
        if (isNew) {
            tv_title.text = "添加小类"
        } else {
            tv_title.text = "修改小类"
        }
        tv_parent_category.text = parent.name

        et_name.setText(category.name)
        // The counter shows whatever keepNameLength returns for the limit of 4.
        tv_name_length.text = "${EditTextUtils.keepNameLength(et_name, 4)}/4"

        category_child_view.setCategory(category, true)
    }

    fun save(isAgain: Boolean) {
        launch {
            val name = et_name.text.toString().trim()
            // Checks run in this order: category limit (new ones only), empty name, duplicate name,
            // missing color. The first failure shows its toast and nothing is saved.
            if (isNew && isCategoryOverCount(bookId, attr)) {
                toast(R.string.toast_category_over_count)
                return@launch
            }
            if (name.isEmpty()) {
                toast(R.string.hint_input_category_name)
                return@launch
            }

            // Names must be unique among live categories of the whole book and attribute, not only
            // under this parent. Excluding this localId lets an edit keep its own name.
            val exists = dataManager.categories
                    .filter {
                        it.accountBookId == bookId && it.attribute == attr && it.dataStatus != DataStatus.DELETE && it.isDelete == 0
                    }
                    .find { it.name == name && it.localId != category.localId }
            if (exists != null) {
                toast(R.string.toast_exists_same_name_category)
                return@launch
            }

            val colorHex = category.colorHex
            if (colorHex.isNullOrEmpty()) {
                toast { "请选择颜色" }
                return@launch
            }

            if (isNew) {
                UMUtils.onEvent("customize_child_create_save")
            } else {
                UMUtils.onEvent("customize_child_edit_save")
            }

            // The trimmed name is stored only after every check has passed.
            category.name = name
            UMUtils.onEvent("customize_type", adapterTab.selectedItem)
            UMUtils.onEvent("customize_name", category.name)
            UMUtils.onEvent("customize_name_word", "${category.name.length}")
            withDefault {
                CategoryDBHelper2.save(category)
            }
            // "Add again" starts a new entity with a new localId and the parent's color, but keeps
            // the last icon. The icon adapter's selection is left as it was, so it still matches.
            if (isAgain) {
                val iconId = category.iconId
                resetEntity()
                category.iconId = iconId
                adapterColor.selectedColor = "#" + category.colorHex
                rv_color.scrollToPosition(adapterColor.data.indexOf(adapterColor.selectedColor))
                processRawData()
            } else {
                finish()
            }
        }
    }

    override fun initListener() {

        et_name.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The counter is updated on every change. The name goes into the preview only while
            // the id-0 text icon is selected; otherwise it is copied on icon click or at save.
            override fun afterTextChanged(s: Editable?) {
                val name = EditTextUtils.keepNameLength(et_name, 4)
                tv_name_length.text = "$name/4"
                //只有当图标为文字时才可以改变文字预览
                if (category.iconId == 0L) {
                    category.name = s?.toString()
                    category_child_view.setCategory(category)
                }
            }
        })

        // Stores the color without its "#" and redraws the preview.
        adapterColor.setOnItemClickListener { _, _, position ->
            val item = adapterColor.getItem(position)
            adapterColor.selectedColor = item
            category.colorHex = item.substring(1)
            category_child_view.setCategory(category, true)
        }

        // Every tab has a header entry with the same title, built together in loadData, so
        // indexList has at least one element. The header is scrolled to the top of the grid, and
        // the tab is selected and centered.
        adapterTab.setOnItemClickListener { _, _, position ->
            val item = adapterTab.getItem(position)
            val indexList = mutableListOf<Pair<Int, IconEntity>>()
            adapterIcon.data.forEachIndexed { index, iconEntity ->
                if (iconEntity.isHeader && iconEntity.headerTitle == item) {
                    indexList.add(index to iconEntity)
                }
            }
            iconLayoutManager.scrollToPositionWithOffset(indexList[0].first, 0)
            adapterTab.selectedItem = item
            scrollToTabPosition(adapterTab.data.indexOf(item))
        }

        // Header rows are ignored. The current text is copied into the name, so the preview keeps
        // showing what was typed.
        adapterIcon.setOnItemClickListener { _, _, position ->
            val iconEntity = adapterIcon.getItem(position)
            if (!iconEntity.isHeader) {
                adapterIcon.selectedIcon = iconEntity
                iconEntity.icon?.let {
                    category.iconId = it.id!!
                    category.name = et_name.text.toString()
                    category_child_view.setCategory(category, true)
                }
            }
        }

        rv_color.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Maps the scroll offset onto the bar's horizontal bias. For example, an offset of
                // 354px over 708px gives 0.5, which places the bar mid-track.
                val bias = rv_color.computeHorizontalScrollOffset() / rvColorWidth
                val params = bar.layoutParams as ConstraintLayout.LayoutParams
                params.horizontalBias = bias
                bar.layoutParams = params
            }
        })

        rv_icon.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Keeps the tab row in step with the grid: the first visible entry's group, taken
                // from a header title or an icon's typeName, becomes the selected and centered
                // tab. This also fires after a tab click scrolls the grid.
                val position = iconLayoutManager.findFirstVisibleItemPosition()
                if (position != -1) {
                    val iconEntity = adapterIcon.data[position]
                    val tabTitle = if (iconEntity.isHeader) {
                        iconEntity.headerTitle
                    } else {
                        iconEntity.icon?.typeName ?: ""
                    }
                    val index = adapterTab.data.indexOf(tabTitle)
                    adapterTab.selectedItem = tabTitle
                    scrollToTabPosition(index)
                }
            }
        })

        tv_add_again.setOnFastClickListener(listener = {
            save(true)
        })

        tv_save.setOnFastClickListener(listener = {
            save(false)
        })
    }

    fun scrollToTabPosition(index: Int) {
        // Puts the tab's center at the list's vertical center. For example, a 600px-tall list and
        // a 120px tab give an offset of 300 - 60 = 240.
        val offset = (rvTabRect.bottom - rvTabRect.top) / 2 - tabItemHeight / 2
        tabLayoutManager.scrollToPositionWithOffset(index, offset.toInt())
    }

    /**
     * Builds a fresh entity with a new uuid, tied to the current book, attribute and parent, and
     * starting with the parent's color.
     */
    fun resetEntity() {
        category = Category().apply {
            localId = Common.uuid()
            attribute = this@CategoryChildEditActivity.attr
            accountBookId = bookId
            localParentId = parent.localId
            colorHex = parent.colorHex
        }
    }

    /**
     * A row is a header exactly when its title is non-blank. Equality looks only at `icon`, so any
     * two headers (both with a null icon) compare equal, and an entry also equals a bare TIcon.
     * The indexOf calls here rely on this.
     */
    data class IconEntity(val icon: TIcon? = null, var headerTitle: String = "") : SectionEntity {

        private val headerFlag: Boolean = headerTitle.isNotBlank()

        override val isHeader: Boolean
            get() = headerFlag

        override fun equals(other: Any?): Boolean {
            return when (other) {
                is IconEntity -> {
                    this.icon == other.icon
                }
                is TIcon -> {
                    this.icon == other
                }
                else -> {
                    false
                }
            }
        }

        override fun hashCode(): Int {
            return (icon?.hashCode() ?: 0) * 31 + headerTitle.hashCode()
        }

    }

    /**
     * Changing selectedItem redraws every tab, so the previous and new selections both update.
     */
    class TabAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_category_tab) {

        var selectedItem: String? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }


        override fun convert(helper: BaseViewHolder, item: String) {
            val view = helper.getView<TextView>(R.id.tv_tab)
            view.text = item
            if (item == selectedItem) {
                view.typeface = Typeface.DEFAULT_BOLD
                view.setTextColor(SkinManager.colorThemeLight())
                view.background.tint(SkinManager.bgCard())
            } else {
                view.setTextColor(SkinManager.textLevel4())
                view.typeface = Typeface.DEFAULT
                view.background.tint(SkinManager.bgIconUnselected1())
            }
        }
    }

    class IconAdapter : BaseSectionQuickAdapter<IconEntity, BaseViewHolder>(R.layout.item_category_icon_title, R.layout.item_category_icon) {

        /**
         * Redraws the previously selected row and the newly selected one, with both found through
         * IconEntity's icon-based equality.
         */
        var selectedIcon: IconEntity? = null
            set(value) {
                val lastIndex = field?.let { data.indexOf(it) }
                field = value
                if (lastIndex != null) {
                    notifyItemChanged(lastIndex)
                }
                val currentIndex = data.indexOfFirst { it == selectedIcon }
                notifyItemChanged(currentIndex)
            }


        /**
         * Only rows with an icon are drawn; the flag marks the current selection.
         */
        override fun convert(helper: BaseViewHolder, item: IconEntity) {
            val categoryView = helper.getView<CategoryView>(R.id.category_view)
            item.icon?.let {
                categoryView.setTIcon(it, item == selectedIcon)
            }
        }

        /**
         * Header rows show only their group title.
         */
        override fun convertHeader(helper: BaseViewHolder, item: IconEntity) {
            helper.setText(R.id.tv_title, item.headerTitle)
        }
    }
}

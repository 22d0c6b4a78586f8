/*
 * Creates or edits a category for one book and attr, with a live preview in category_view.
 * initData reads the intent extras and either copies the passed category or builds a fresh one.
 * loadData fills the color, tab and icon lists, grouping icons inside withDefault, and picks the
 * starting icon. The listeners then keep colorHex, iconId and name in step with the preview. The
 * tab list and the icon grid follow each other both ways, and save checks the input before writing
 * through CategoryDBHelper2.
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
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.feature.adapter.ColorSelectRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.getScreenWidth
import com.drasatro.duck.util.getStringArray
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.filterShow
import com.drasatro.duck.util.ext.isCategoryOverCount
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.CategoryView
import kotlinx.android.synthetic.main.activity_category_edit.*
import kotlinx.coroutines.launch

class CategoryEditActivity : BaseActivity2() {

    val dataManager = StaticDataManager.getInstance()
    lateinit var tabLayoutManager: LinearLayoutManager
    lateinit var iconLayoutManager: GridLayoutManager
    lateinit var category: Category

    lateinit var colorsList: MutableList<String>

    lateinit var bookId: String
    var attr = 1
    /**
     * Stays true when no category is passed, and also when isLead is set even if one is passed, so
     * those paths take the add title and the count check.
     */
    var isNew = true
    var isLead = false
    val adapterColor = ColorSelectRVAdapter(R.layout.item_color_x)
    val adapterTab = TabAdapter()
    val adapterIcon = IconAdapter().apply { animationEnable = true }
    // Scrollable width of the color list, used to place the scroll indicator bar
    var rvColorWidth = 0f
    var tabItemHeight = 0f
    /**
     * Lazy, so rv_tab's visible rect is measured on the first scrollToTabPosition call and then
     * kept for the activity's life.
     */
    val rvTabRect by lazy { Rect().also { findViewById<RecyclerView>(R.id.rv_tab).getGlobalVisibleRect(it) } }

    companion object {
        @JvmStatic
        fun start(context: Context, category: Category?, attr: Int, bookId: String, isLead: Boolean = false) {
            context.startActivity(Intent(context, CategoryEditActivity::class.java).apply {
                putExtra("category", category)
                putExtra("attr", attr)
                putExtra("book_id", bookId)
                putExtra("is_lead", isLead)
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_category_edit
    }

    override fun initData() {
        colorsList = getStringArray(R.array.category_bg_colors).toMutableList()
        // Each color item is 48/360 of the screen width, so this is the whole strip plus 20dp
        // minus one screen, the largest scroll offset. Example: a 1080px screen at density 3 with
        // 10 colors gives 144*10 + 60 - 1080 = 420.
        rvColorWidth = (getScreenWidth() * 48 / 360f) * colorsList.size + 20.dp - getScreenWidth()
        // One tab item is taken as 40/360 of the screen width; scrollToTabPosition uses it to
        // centre a tab.
        tabItemHeight = (getScreenWidth() * 40 / 360f) * 1
        val category = intent.getSerializableExtra("category") as? Category
        attr = intent.getIntExtra("attr", 0)
        bookId = intent.getStringExtra("book_id")!!
        isLead = intent.getBooleanExtra("is_lead", false)
        if (category == null) {
            resetEntity()
        } else {
            if (!isLead) {
                isNew = false
            }
            this.category = category.clone()
        }
    }

    override fun initView() {
        iconLayoutManager = rv_icon.layoutManager as GridLayoutManager
        tabLayoutManager = rv_tab.layoutManager as LinearLayoutManager
        // A zero change duration stops the selection redraws from notifyItemChanged from
        // cross-fading.
        rv_icon.itemAnimator?.changeDuration = 0
    }

    override fun loadData() {
        launch {
            gone(tv_add_again, isLead)
            rv_color.adapter = adapterColor
            adapterColor.setNewInstance(colorsList)
            // The adapter holds colors with a leading '#' and category.colorHex holds them without
            // it, so the prefix is added back to match.
            adapterColor.selectedColor = "#" + category.colorHex
            rv_color.scrollToPosition(adapterColor.data.indexOf(adapterColor.selectedColor))
            rv_tab.adapter = adapterTab
            rv_icon.adapter = adapterIcon
            var newSelectIconEntity: IconEntity? = null
            // The grouping runs inside withDefault and returns both lists as a Pair; adapters are
            // only touched after it returns.
            var (tabData, iconData) = withDefault {
                val tabData = ArrayList<String>()
                val iconData = ArrayList<IconEntity>()
                // Sorting comes before groupBy, which keeps first-seen key order, so tabs follow
                // each group's lowest sort. iconData comes out flat, for example [header A, a1,
                // a2, header B, b1], and each tab has exactly one header.
                dataManager.tIconMap.values.sortedWith(compareBy { it.sort }).filter {
                    it.type == 1
                }.groupBy {
                    it.typeName
                }.forEach { (t, u) ->
                    tabData.add(t)
                    iconData.add(IconEntity(headerTitle = t))
                    // The "其" group also gets an entry with icon id 0
                    if (t == "其") {
                        // This extra entry holds a TIcon with id 0; afterTextChanged shows the
                        // typed name in the preview only while iconId is 0.
                        iconData.add(IconEntity(TIcon().apply { id = 0 }))
                    }
                    u.forEach {
                        val current = IconEntity(it)
                        // Keeps only the first match: the icon equal to category.iconId when
                        // editing, or the first grouped icon when new. The id-0 entry is added
                        // outside this check, so it is never picked.
                        if (((it.id == category.iconId) || isNew) && newSelectIconEntity == null) {
                            newSelectIconEntity = current
                        }
                        iconData.add(current)
                    }
                }
                Pair<ArrayList<String>, ArrayList<IconEntity>>(tabData, iconData)
            }
            adapterTab.setNewInstance(tabData)
            adapterIcon.setNewInstance(iconData)
            // If no icon matches the category's iconId, nothing is selected and iconId is left as
            // it was.
            newSelectIconEntity?.let {
                // Only an edit scrolls to its icon; a new category's pick sits in the first group
                // at the top.
                if (!isNew) {
                    val index1 = iconData.indexOf(it)
                    rv_icon.scrollToPosition(index1)
                }
                adapterIcon.selectedIcon = it
                it.icon?.let {
                    // For a new category this writes the default icon's id into the entity before
                    // the preview is drawn.
                    category.iconId = it.id
                }
            }
            processRawData()
        }
    }

    /**
     * Redraws the title, the name field, the counter and the preview from category. It runs after
     * loading and after each save-and-add-again.
     */
    fun processRawData() {
        if (isNew) {
            tv_title.text = "添加分类"
        } else {
            tv_title.text = "修改分类"
        }
        et_name.setText(category.name)
        // The value returned by keepNameLength is shown over the limit of 4, for example "2/4".
        tv_name_length.text = EditTextUtils.keepNameLength(et_name, 4).let {
            "$it/4"
        }
        category_view.setCategory(category)
    }

    /**
     * Checks run in order, and a failed check shows a toast and stops before anything is written.
     * The order is the count limit (new categories only), an empty trimmed name, a name clash in
     * this book and attr, then a missing color.
     */
    fun save(isAgain: Boolean) {
        launch {
            val name = et_name.text.toString().trim()
            if (isNew && isCategoryOverCount(bookId, attr)) {
                toast(R.string.toast_category_over_count)
                return@launch
            }
            if (name.isEmpty()) {
                toast(R.string.hint_input_category_name)
                return@launch
            }
            val showCategories = dataManager.categories.filterShow(bookId, attr)
            val hasSameName = showCategories.firstOrNull { t ->
                (t.name == name) && (t.localId != category.localId)
            }
            if (hasSameName != null) {
                toast(R.string.toast_exists_same_name_category)
                return@launch
            }
            if (category.colorHex.isNullOrEmpty()) {
                toast { "请选择颜色" }
                return@launch
            }
            if (isNew) {
                UMUtils.onEvent("customize_create_save")
            } else {
                UMUtils.onEvent("customize_edit_save")
            }
            category.name = name
            // selectedItem is whatever tab was last tapped or scrolled to, and may be null.
            UMUtils.onEvent("customize_type", adapterTab.selectedItem)
            UMUtils.onEvent("customize_name", category.name)
            UMUtils.onEvent("customize_name_word", category.name.length.toString())
            withDefault { CategoryDBHelper2.save(category) }
            if (isAgain) {
                // Keeps the chosen icon but starts a new entity with a new localId and a random
                // color, so the icon grid selection stays valid.
                val lastIconId = category.iconId
                resetEntity()
                category.iconId = lastIconId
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
            override fun afterTextChanged(s: Editable?) {
                tv_name_length.text = EditTextUtils.keepNameLength(et_name, 4).let {
                    "$it/4"
                }
                TLog.e("logcat", "category.iconId:${category.iconId}")
                // For iconId 0 the preview is refreshed on every keystroke. For other icons,
                // category.name is updated only on an icon click or on save.
                if (category.iconId == 0L) {
                    category.name = s?.toString()
                    category_view.setCategory(category)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        adapterColor.setOnItemClickListener { _, _, position ->
            val selectedColor = adapterColor.getItem(position)
            adapterColor.selectedColor = selectedColor
            // Strips the '#', so "#FF8800" is stored as "FF8800".
            category.colorHex = selectedColor.substring(1)
            category_view.setCategory(category)
        }

        adapterTab.setOnItemClickListener { _, _, position ->
            val selectedColor = adapterTab.getItem(position)
            // Finds the header whose title equals the tapped tab. Index [0] is safe because tabs
            // and headers come from the same groups.
            val iconPosition = adapterIcon.data.mapIndexedNotNull { index, entity ->
                if (entity.isHeader && entity.headerTitle == selectedColor) Pair(index, entity) else null
            }[0].first
            // Offset 0 puts the group's header at the top of the grid.
            iconLayoutManager.scrollToPositionWithOffset(iconPosition, 0)
            adapterTab.selectedItem = selectedColor
            scrollToTabPosition(adapterTab.data.indexOf(selectedColor))
        }

        adapterIcon.setOnItemClickListener { _, _, position ->
            val sectionEntity = adapterIcon.getItem(position)
            // Headers cannot be selected.
            if (sectionEntity.isHeader) return@setOnItemClickListener
            adapterIcon.selectedIcon = sectionEntity
            // The id-0 entry also has a TIcon, so choosing it sets iconId to 0 and turns on the
            // live name preview.
            sectionEntity.icon?.let {
                category.iconId = it.id
                category.name = et_name.text.toString()
                category_view.setCategory(category)
            }
        }

        rv_color.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutParams = (bar.layoutParams as ConstraintLayout.LayoutParams)
                // The bias runs from 0 at the left to 1 at the right edge. With a largest offset
                // of 420, an offset of 210 puts the bar at the middle.
                layoutParams.horizontalBias = rv_color.computeHorizontalScrollOffset() / rvColorWidth
                bar.layoutParams = layoutParams
            }
        })

        rv_icon.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemPosition = iconLayoutManager.findFirstVisibleItemPosition()
                // NO_POSITION comes back when nothing is laid out, for example while the list is
                // empty.
                if (visibleItemPosition == RecyclerView.NO_POSITION) return
                val sectionEntity = adapterIcon.data[visibleItemPosition]
                val realPositionTabTitle = if (sectionEntity.isHeader) {
                    sectionEntity.headerTitle
                } else {
                    // An icon maps to its typeName, the key it was grouped under, so the tab
                    // matching its section is picked.
                    sectionEntity.icon?.typeName ?: ""
                }
                val tabPosition = adapterTab.data.indexOf(realPositionTabTitle)
                // Each scroll event resets selectedItem, which redraws every tab.
                adapterTab.selectedItem = realPositionTabTitle
                scrollToTabPosition(tabPosition)
            }
        })

        tv_add_again.setOnFastClickListener {
            save(true)
        }
        tv_save.setOnFastClickListener {
            save(false)
        }
    }

    fun scrollToTabPosition(position: Int) {
        // Half the list height minus half an item centres the tab. Example: a 600px rect and 120px
        // items give 300 - 60 = 240.
        val halfDiffHeight = (rvTabRect.bottom - rvTabRect.top) / 2 - tabItemHeight / 2
        tabLayoutManager.scrollToPositionWithOffset(position, halfDiffHeight.toInt())
    }

    /**
     * The new entity gets a fresh uuid, the current attr and bookId, and a random list color
     * without '#'. Other fields, including iconId, keep the Category() defaults.
     */
    fun resetEntity() {
        category = Category().apply {
            localId = Common.uuid()
            attribute = attr
            accountBookId = bookId
            colorHex = colorsList[(0 until colorsList.size).random()].substring(1)
        }
    }

    class TabAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_category_tab) {

        /**
         * Any change redraws the whole tab list.
         */
        var selectedItem: String? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * The selected tab is bold in the light theme color on a bgCard tint. The others use
         * textLevel4 on bgIconUnselected1.
         */
        override fun convert(holder: BaseViewHolder, item: String) {
            val tvName = holder.getView<TextView>(R.id.tv_tab)
            tvName.text = item
            if (item == selectedItem) {
                tvName.typeface = Typeface.DEFAULT_BOLD
                tvName.setTextColor(SkinManager.colorThemeLight())
                val drawable = tvName.background
                drawable.tint(SkinManager.bgCard())
            } else {
                tvName.setTextColor(SkinManager.textLevel4())
                tvName.typeface = Typeface.DEFAULT
                tvName.background.tint(SkinManager.bgIconUnselected1())
            }
        }
    }

    class IconAdapter : BaseSectionQuickAdapter<IconEntity, BaseViewHolder>(R.layout.item_category_icon_title, R.layout.item_category_icon) {

        var selectedIcon: IconEntity? = null
            set(value) {
                // The old index is read before field changes, so only the old and new rows are
                // redrawn instead of the whole grid.
                val lastIndex = field?.let {
                    data.indexOf(it)
                }
                field = value
                lastIndex?.let {
                    notifyItemChanged(it)
                }
                notifyItemChanged(data.indexOf(field))
            }

        override fun convert(helper: BaseViewHolder, item: IconEntity) {
            helper.getView<CategoryView>(R.id.category_view).also {
                // Headers have no icon and draw nothing here; the selected state comes from
                // IconEntity.equals.
                item.icon?.let { icon ->
                    it.setTIcon(icon, item == selectedIcon)
                }
            }
        }

        override fun convertHeader(helper: BaseViewHolder, item: IconEntity) {
            helper.setText(R.id.tv_title, item.headerTitle)
        }
    }

    /**
     * An entity is a header when headerTitle is not blank. Icon entries keep the empty default
     * title.
     */
    data class IconEntity(val icon: TIcon? = null, var headerTitle: String = "") : SectionEntity {
        /**
         * Fixed when the entity is built; changing headerTitle later does not change it.
         */
        override val isHeader: Boolean = headerTitle.isNotBlank()

        /**
         * Equality looks only at icon, and an entity may also equal a bare TIcon. A header has a
         * null icon, so it equals nothing, not even itself, and indexOf never finds a header.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is IconEntity) {
                icon?.equals(other.icon) ?: false
            } else if (other is TIcon) {
                icon?.equals(other) ?: false
            } else {
                false
            }
        }

        override fun hashCode(): Int {
            return icon.hashCode() * 31 + headerTitle.hashCode()
        }
    }
}

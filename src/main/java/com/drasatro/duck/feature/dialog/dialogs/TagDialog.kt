/*
 * Builds two tag dialogs: a multi-select tag picker and a two-choice prompt for deleting a tag
 * that bills still use. In the picker, the shared respList holds every tag for the book and attr,
 * and clicks move tags between the selected adapter and the candidate adapter. Text in the input
 * filters the candidates. Typing a space or newline hands the text to confirm, which reuses a tag
 * of the same name or creates a new one, then calls filterResp. filterResp rebuilds the candidate
 * list from respList minus the selected tags, with the firstTag header at index 0. Each dialog
 * sets its TDialog window fields before covert inflates the layout, then calls show.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.adapter.TagRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.TagHelper
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.integer
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.html
import com.drasatro.duck.widget.flexbox.FlexboxLayoutManager
import com.drasatro.duck.widget.keyboard.CalcKeyboard

object TagDialog {

    /**
     * 显示多选标签选择
     *
     * @param selectedList       支持外部传入已选择列表进行回显
     * @param hideTag            隐藏的 tag id
     */
    fun showTagDialog(
        context: Activity,
        bookId: String,
        attr: Int,
        maxSelectedCount: Int = 5,
        selectedList: MutableList<BillTag>,
        hideTag: String?,
        listener: (List<BillTag>) -> Unit
    ) {
        // Takes the window and decor views from the host Activity, centres the dialog with a fade
        // animation and sets cancelable to false, so only the two buttons close it.
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                gravity = Gravity.CENTER
                margin = 18f
                enableKeyboardAnim = false
                inAnim = R.anim.dialog_alpha_enter
                outAnim = R.anim.dialog_alpha_exit
                cancelable = false
                // 夜间模式下加深默认遮罩
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_tag) { dialog ->
            val rvAll: RecyclerView = getView(R.id.rv_all)
            val rvSelected: RecyclerView = getView(R.id.rv_selected)
            val tvHint: TextView = getView(R.id.tv_hint)
            val etInput: EditText = getView(R.id.et_input)
            etInput.background.setTint(SkinManager.bgLabel())
            showKeyboardView = etInput
            // firstTag is a header row, not a real tag; Adapter draws position 0 with the
            // tv_tag_resp label, and candidate clicks at position 0 are ignored.
            val firstTag = BillTag().apply { name = "标签库" }
            // 已选择列表
            val selectAdapter = TagRVAdapter(R.layout.item_tag_delete_multi_edit).apply {
                rvSelected.layoutManager = FlexboxLayoutManager(context)
                rvSelected.adapter = this
                setNewInstance(selectedList)
            }
            // 全部列表
            val respList = TagHelper.getTagRespList(bookId, attr).toMutableSet()
            val respAdapter = Adapter().apply {
                rvAll.layoutManager = FlexboxLayoutManager(context)
                rvAll.adapter = this
                // Initial candidates are all tags not already selected, with the header prepended
                // and any tag whose localId equals hideTag removed.
                setNewInstance(respList.filterNot { selectAdapter.data.contains(it) }
                    .toMutableList().apply {
                        add(0, firstTag)
                        hideTag?.let { tag -> removeAll { it.localId == tag } }
                    })
            }
            // Runs once with whatever the input holds, so the hint and list visibility match the
            // data, replacing the list set just above.
            filterResp(etInput, respList, tvHint, rvAll, respAdapter, selectAdapter, firstTag, hideTag)
            val maxLength = integer(R.integer.tag_max_length)
            etInput.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        val input = s?.toString() ?: ""
                        // 监测到输入停止位（空格和换行符），将输入内容保存
                        if (input.contains(" ") || input.contains("\n")) {
                            confirm(
                                etInput,
                                selectAdapter,
                                respList,
                                bookId,
                                attr,
                                respAdapter,
                                maxSelectedCount,
                                tvHint,
                                rvAll,
                                firstTag,
                                hideTag
                            )
                            return
                        }
                        // 限制输入长度
                        if (input.length > maxLength) {
                            val truncateStr = input.substring(0, maxLength)
                            etInput.setText(truncateStr)
                            etInput.setSelection(maxLength)
                        }
                        // 过滤筛选候选对象
                        filterResp(etInput, respList, tvHint, rvAll, respAdapter, selectAdapter, firstTag, hideTag)
                    }
                })

            // 候选列表选中（点击候选列表，则添加到已选择列表中）
            respAdapter.setOnItemClickListener { _, _, position ->
                if (position == 0) return@setOnItemClickListener
                // 判断选中数量
                if (selectAdapter.data.size >= maxSelectedCount) {
                    toast { "最多添加${maxSelectedCount}个标签" }
                    return@setOnItemClickListener
                }
                val data = respAdapter.getItem(position)
                respAdapter.remove(data)
                selectAdapter.addData(data)
                // The input is hidden once the selection reaches the maximum, so no more tags can
                // be typed until one is removed.
                etInput.gone(selectAdapter.data.size >= maxSelectedCount)
            }
            // 已选择列表选中（点击已选择列表，则添加到待选列表中）
            selectAdapter.setOnItemClickListener { _, _, position ->
                val data = selectAdapter.getItem(position)
                // The tag is appended to the candidates, but filterResp below rebuilds them
                // anyway, placing it in respList order under the current filter.
                selectAdapter.remove(data)
                respAdapter.addData(data)
                etInput.gone(selectAdapter.data.size >= maxSelectedCount)
                // 刷新候选列表
                filterResp(etInput, respList, tvHint, rvAll, respAdapter, selectAdapter, firstTag, hideTag)
            }

            // 取消
            setOnClickListener(R.id.tv_no) {
                dialog.dismiss()
            }
            // 确定
            setOnClickListener(R.id.tv_yes) {
                // Only single-select mode demands a tag; with a larger maximum an empty selection
                // is passed to the listener.
                if (maxSelectedCount == 1 && selectAdapter.data.size < 1) {
                    toast { "请选择一个标签" }
                    return@setOnClickListener
                }
                listener.invoke(selectAdapter.data)
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 删除已关联账单的标签时选择处理方式，回调 1 或 2 对应所选项
     */
    fun showDeleteTagHasBillDialog(
        context: Context,
        title: String,
        message: String,
        listener: (Int) -> Unit
    ) {
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                // Unlike the picker, this dialog slides up from the bottom and leaves cancelable
                // unset.
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
                navBarColor = SkinManager.bgCard()
                // 夜间模式下加深默认遮罩
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_delete_tag) { dialog ->
            val ivCheck1: View = getView(R.id.iv_check_1)
            val ivCheck2: View = getView(R.id.iv_check_2)
            setText(cn.smssdk.gui.R.id.tv_title, title)
            setText(R.id.tv_hint, message.html())
            setOnClickListener(R.id.tv_choice_save) {
                // The two choices act as radio buttons by hiding one check mark and showing the
                // other.
                ivCheck1.invisible(false)
                ivCheck2.invisible(true)
            }
            setOnClickListener(R.id.tv_choice_update) {
                ivCheck1.invisible(true)
                ivCheck2.invisible(false)
            }
            setOnClickListener(R.id.tv_confirm) {
                // The result is 1 while the first check mark is visible and 2 otherwise, including
                // when neither is visible.
                listener.invoke(if (ivCheck1.visibility == View.VISIBLE) 1 else 2)
                dialog.dismiss()
            }
        }.show()
    }

    // 根据输入结果筛选列表
    private fun filterResp(
        etInput: EditText,
        respList: MutableSet<BillTag>,
        tvHint: TextView,
        rvAll: RecyclerView,
        respAdapter: Adapter,
        selectAdapter: TagRVAdapter,
        firstTag: BillTag,
        hideTag: String?
    ) {
        // Spaces are removed before matching, and containment is case-sensitive; an empty search
        // matches every name, so all unselected tags are listed.
        val searchInput = etInput.text.toString().replace(" ", "")
        val filList = respList.filter {
            it.name.contains(searchInput) && !selectAdapter.data.contains(it)
        }.toMutableList()
        // Emptiness is tested before the header is added, so with no matches the hint shows and
        // rvAll is hidden even though the adapter still gets the header.
        if (filList.isEmpty()) {
            tvHint.invisible(false)
        } else {
            tvHint.invisible(true)
        }
        rvAll.gone(tvHint.visibility == View.VISIBLE)
        filList.add(0, firstTag)
        // The hidden tag is removed after the header is inserted, so it never reappears through
        // filtering.
        hideTag?.let { tag -> filList.removeAll { it.localId == tag } }
        respAdapter.setNewInstance(filList)
    }

    private fun confirm(
        etInput: EditText,
        selectAdapter: TagRVAdapter,
        respList: MutableSet<BillTag>,
        bookId: String,
        attr: Int,
        respAdapter: Adapter,
        maxSelectedCount: Int,
        tvHint: TextView,
        rvAll: RecyclerView,
        firstTag: BillTag,
        hideTag: String?
    ) {
        // Spaces and newlines are removed, so "ab c\n" becomes "abc".
        val input = etInput.text.toString().replace(" ", "").replace("\n", "")
        // 已存在相同名称的标签
        val find = selectAdapter.data.firstOrNull { it.name == input }
        if (find != null) {
            toast {
                "已存在相同名称的标签"
            }
            return
        }
        // 不输入任何字符
        if (input.isEmpty()) {
            return
        }
        // 是否存在相同名字的标签
        var tag = respList.firstOrNull { it.name == input }
        if (tag == null) {
            // 超过标签最大数量
            if (BillTagDBHelper.isOverUserCount(bookId, attr)) {
                toast { "标签数量已达上限" }
                return
            }
            // 新建标签
            UMUtils.onEvent("tag_add", "多选修改")
            // The new tag is added to respList, so later filters list it as a candidate whenever
            // it is deselected.
            tag = TagHelper.newTag(input, bookId, attr)
            respList.add(tag)
        } else {
            // 标签已存在，从列表中移除
            respAdapter.remove(tag)
        }
        // Clearing the text fires the watcher with empty input, which passes both checks and
        // refreshes the candidates.
        etInput.setText("")
        etInput.clearFocus()
        KeyboardUtils.hideSoftInput(etInput)
        // No count check is made here; the input is hidden at the limit, and that is what stops
        // typed tags from going past it.
        selectAdapter.addData(tag)
        etInput.gone(selectAdapter.data.size >= maxSelectedCount)
        // 刷新候选列表
        filterResp(etInput, respList, tvHint, rvAll, respAdapter, selectAdapter, firstTag, hideTag)
    }

    /**
     * Candidate-list adapter. Whether a row is the header depends only on its adapter position, so
     * position 0 always shows the tv_tag_resp label and hides tv_tag, and every other row does the
     * reverse.
     */
    class Adapter :
        BaseQuickAdapter<BillTag, BaseViewHolder>(R.layout.item_tag_multi_edit), DraggableModule {

        override fun convert(holder: BaseViewHolder, item: BillTag) {
            val tvTag: TextView = holder.getView(R.id.tv_tag)
            holder.setGone(R.id.tv_tag_resp, holder.adapterPosition != 0)
            tvTag.gone(holder.adapterPosition == 0)
            tvTag.text = item.name
            // Background and text colours come from SkinManager on each bind, so rows follow the
            // current day or night skin.
            tvTag.background.tint(SkinManager.bgLabel())
            tvTag.setTextColor(SkinManager.textLevel1())
        }

    }
}

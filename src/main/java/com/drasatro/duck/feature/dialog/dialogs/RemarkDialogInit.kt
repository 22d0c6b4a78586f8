/*
 * Builds the bill remark dialog, which holds a free-text remark, a set of selected tags and
 * optional attached pictures, and hands all three to the caller on save. The invoke method looks
 * up every view, fills three tag lists (selected, recommended for the category, and the book's tag
 * library) and wires listeners that move tags between them. The library list sits in a
 * Ref.ObjectRef shared by all listeners, so reloading it swaps the list for everyone at once.
 * refreshHeader is rerun after most edits and decides whether the recommended panel, the library
 * panel or the "no match" hint is shown. confirm turns typed tag text into a selected tag,
 * creating and storing a new tag when the library has none with that name.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter

import com.drasatro.duck.R
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.adapter.RemarkImageRVAdapter
import com.drasatro.duck.feature.adapter.TagRVAdapter
import com.drasatro.duck.feature.adapter.TagSimpleRVAdapter
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.bill.edit.BillEditActivity3
import com.drasatro.duck.feature.bill.refund.RefundEditActivity
import com.drasatro.duck.feature.common.PreviewImageActivity
import com.drasatro.duck.helper.TagHelper
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.integer
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.flexbox.FlexboxLayoutManager

import kotlin.jvm.internal.Ref

/**
 * Acts as the dialog's setup block: the dialog calls it with its view holder and itself. tagList
 * is the starting selection, remark the prefilled text, path the picture list, and limit is handed
 * to the picture picker.
 */
internal class RemarkDialogInit(
    private val showPicture: Boolean,
    private val book: Book,
    private val attr: Int,
    private val categoryId: String,
    private val context: Context,
    private val tagList: MutableList<BillTag>,
    private val tagRefreshListener: ((() -> Unit) -> Unit),
    private val remark: String?,
    private val path: MutableList<String>,
    private val cancelListener: () -> Unit,
    private val listConfig: ISListConfig?,
    private val limit: Int,
    private val listener: (Triple<String, List<String>, List<BillTag>>) -> Unit
) : (TDialogViewHolder, TDialog) -> Unit {

    /**
     * Runs once per dialog display. Every listener made here captures these local views and
     * adapters, so no state lives on the class between calls.
     */
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        UMUtils.onEvent("create_note")
        val etTag = holder.getView(R.id.et_tag) as EditText //标签
        val etRemark = holder.getView(R.id.et_remark) as EditText //备注信息
        val rvPicture = holder.getView(R.id.rv_picture) as RecyclerView
        val llTag = holder.getView(R.id.ll_tag) as LinearLayout
        val llRecommend = holder.getView(R.id.ll_recommend) as LinearLayout
        val llResp = holder.getView(R.id.ll_resp) as LinearLayout
        val tvHint = holder.getView(R.id.tv_hint) as TextView
        val rvRecommend = holder.getView(R.id.rv_recommend) as RecyclerView
        val tvRecommendTitle = holder.getView(R.id.tv_recommend_title) as TextView
        val rvResp = holder.getView(R.id.rv_resp) as RecyclerView
        val rvSelected = holder.getView(R.id.rv_selected) as RecyclerView
        holder.setGone(R.id.ll_pic, !showPicture)
        holder.setShowKeyboardView(etRemark)

        // The selected-tag cap is read once here, but the two tap handlers below read the same
        // resource again on each tap.
        val adapterSelected = TagRVAdapter(R.layout.item_tag_delete)
        val tagLimit = integer(R.integer.bill_tag_limit)
        //响应列表（共享引用，刷新时整体替换）
        val respList = Ref.ObjectRef<MutableList<BillTag>>()
        // Held in a Ref so that refreshRespList can assign a new list and every listener built
        // below still sees the current one.
        respList.element = TagHelper.getTagRespList(book.localId, attr).toMutableList()

        //推荐标签处理
        val category = StaticDataManager.getInstance().categoryMap[categoryId]
        if (category != null) {
            val categoryColor = category.colorHex.hex2Color()
            tvRecommendTitle.background.tint(categoryColor)
            tvRecommendTitle.setTextColor(categoryColor)
        }
        val recommendTagList = TagHelper.getRecommendTagList(categoryId)

        val adapterRecommend = TagSimpleRVAdapter()
        rvRecommend.adapter = adapterRecommend
        adapterRecommend.maxLength = tagLimit
        // Both suggestion adapters get copies made by toMutableList, so removing a tapped tag from
        // an adapter leaves recommendTagList and respList.element unchanged.
        adapterRecommend.setNewInstance(recommendTagList.toMutableList())

        val adapterResp = TagSimpleRVAdapter()
        rvResp.adapter = adapterResp
        adapterResp.maxLength = tagLimit
        adapterResp.setNewInstance(respList.element.toMutableList())

        rvSelected.layoutManager = FlexboxLayoutManager(context)
        rvSelected.adapter = adapterSelected
        adapterSelected.setNewInstance(tagList)
        // If the starting selection is already at the cap, the tag row and the tag input are
        // hidden at once.
        refreshTag(llTag, adapterSelected, tagLimit, etTag)

        // Replaces the library panel's contents with the library minus any tag whose id is already
        // in tagList.
        refreshRespList(respList, book, attr, tagList, adapterResp)

        //处理顶部显示的标签
        refreshHeader(
            etTag, etRemark,
            llRecommend, llResp, tvHint,
            respList, recommendTagList,
            adapterRecommend, adapterResp, adapterSelected
        )

        // Hands the caller a callback to run when the tag library changes elsewhere; it repaints
        // the selected tags and reloads the library from TagHelper.
        tagRefreshListener.invoke {
            //标签库变化后刷新已选标签和标签库列表
            adapterSelected.notifyDataSetChanged()
            refreshRespList(respList, book, attr, tagList, adapterResp)
        }

        //标签输入框失去焦点时确认输入
        etTag.onFocusChangeListener = RemarkFocusChangeListener(
            etTag, adapterSelected, respList, book, attr,
            adapterRecommend, etRemark, adapterResp, llRecommend, tagLimit,
            llResp, llTag, tvHint, recommendTagList
        )
        // Passed to the watcher as the longest tag name allowed. The same resource caps the rename
        // field in onRemarkItemChildClick.
        val limitNumber = integer(R.integer.tag_max_length)
        etTag.addTextChangedListener(
            TagTextWatcher(
                limitNumber, etTag, adapterSelected, respList, book, attr,
                adapterRecommend, etRemark, adapterResp, llTag, tagLimit,
                llRecommend, llResp, tvHint, recommendTagList
            )
        )
        //更多跳转
        holder.setOnClickListener(
            R.id.tv_tag_resp,
            TagSourceClick(context, book, attr)
        )
        //备注信息变化
        etRemark.addTextChangedListener(
            RemarkInputWatcher(
                etTag, etRemark,
                llRecommend, llResp, tvHint,
                respList, recommendTagList,
                adapterRecommend, adapterResp, adapterSelected
            )
        )

        //推荐标签点击，添加
        adapterRecommend.setOnItemClickListener { _, _, position ->
            if (adapterSelected.data.size < integer(R.integer.bill_tag_limit)) {
                // Moves the tapped recommendation into the selection. A half-typed tag name is
                // dropped and focus goes to the remark, so the picked tag is not also confirmed
                // from the input.
                val tag = adapterRecommend.getItem(position)
                adapterRecommend.remove(tag)
                UMUtils.onEvent("create_note_tag_add", "常用标签")
                adapterSelected.addData(tag)
                if (etTag.text.toString().isNotEmpty()) {
                    etTag.setText("")
                    etTag.gone(true)
                    etRemark.requestFocus()
                }
                refreshTag(llTag, adapterSelected, tagLimit, etTag)
            } else {
                toast(TagMaxHint)
            }
        }

        //点击选择标签
        adapterResp.setOnItemClickListener { _, _, position ->
            if (adapterSelected.data.size < integer(R.integer.bill_tag_limit)) {
                // The analytics label depends on which input led to the tap: tag text first, then
                // remark text, else a plain pick from the library.
                var tag = adapterResp.getItem(position)
                adapterResp.remove(tag)
                if (etTag.text.toString().trim().isNotEmpty()) {
                    UMUtils.onEvent("create_note_tag_add", "输入标签联想")
                } else if (etRemark.text.toString().trim().isNotEmpty()) {
                    UMUtils.onEvent("create_note_tag_add", "备注联想")
                } else {
                    UMUtils.onEvent("create_note_tag_add", "选择标签库")
                }
                adapterSelected.addData(tag)
                if (etTag.text.toString().isNotEmpty()) {
                    etTag.setText("")
                    etTag.gone(true)
                    etRemark.requestFocus()
                }
                // Clears the remark when the chosen tag's name contains it. For example, remark
                // "lunch" and tag "lunch out" empties the remark. An empty remark always matches,
                // which is harmless because it is already empty.
                if (tag.name.contains(etRemark.text.toString().trim())) {
                    etRemark.setText("")
                }
                refreshTag(llTag, adapterSelected, tagLimit, etTag)
            } else {
                toast(TagMaxHintAlt)
            }
        }

        //子View点击
        adapterSelected.addChildClickViewIds(R.id.iv_del, R.id.tv_edit)
        // Deleting or renaming a selected tag is handled by onRemarkItemChildClick.
        adapterSelected.setOnItemChildClickListener(RemarkItemChildClickListener(
            adapterSelected, adapterRecommend, recommendTagList, adapterResp, etTag, context,
            etRemark, llRecommend, llResp, tvHint, respList, llTag, tagLimit
        ))

        holder.setOnClickListener(R.id.ll_tag, RemarkRecommendClickListener(
            etTag, etRemark,
            llRecommend, llResp, tvHint,
            respList, recommendTagList,
            adapterRecommend, adapterResp, adapterSelected
        ))

        // Set after the remark watcher is attached, so the prefilled text passes through it like
        // typed text.
        if (remark != null) {
            etRemark.setText(remark)
        }

        //图片
        val adapterImage = RemarkImageRVAdapter()
        rvPicture.adapter = adapterImage
        adapterImage.setNewInstance(path)
        // Hides the picture strip while the path list is empty.
        reloadRecyclerView(rvPicture, adapterImage)

        // Only these three activity types get a callback for newly picked images; any other
        // context gets none, so picking adds nothing to this dialog.
        if (context is BillEditActivity2) {
            context.imageSelectListener = RemarkImagesAppender12(adapterImage, rvPicture)
        } else if (context is BillEditActivity3) {
            context.imageSelectListener = RemarkImagesAppender13(adapterImage, rvPicture)
        } else if (context is RefundEditActivity) {
            context.imageSelectListener = RemarkImagesAppender14(adapterImage, rvPicture)
        }

        adapterImage.addChildClickViewIds(R.id.iv_del, R.id.iv_picture)
        adapterImage.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_del -> {
                    // Removes the picture by position, then hides the strip if it was the last
                    // one.
                    adapterImage.removeAt(position)
                    reloadRecyclerView(rvPicture, adapterImage)
                }
                R.id.iv_picture -> {
                    KeyboardUtils.hideSoftInput(etRemark)
                    // The preview gets an array copy of the current paths and opens at the tapped
                    // index.
                    val paths = adapterImage.data.toTypedArray()
                    PreviewImageActivity.start(context, paths, position)
                }
            }
        }

        holder.setOnClickListener(R.id.tv_cancel, RemarkCancelClick(cancelListener, dialog))

        holder.setOnClickListener(R.id.ll_pic, RemarkImagePick(
            listConfig, etRemark, context, adapterImage, limit, path
        ))

        // Save receives the tag input and the shared library as well as the results, so text still
        // in the tag field can be taken into account before the result is sent.
        holder.setOnClickListener(
            R.id.tv_save,
            RemarkSubmit(
                etTag, listener, etRemark, adapterImage, adapterSelected,
                dialog, respList, book, attr, adapterRecommend, adapterResp, llTag, tagLimit
            )
        )
    }

    companion object {
    /**
     * Tag input losing focus confirms what was typed and redraws the suggestion lists.
     */
    internal fun onRemarkFocusChanged(
        etTag: EditText,
        adapterSelected: TagRVAdapter,
        respList: Ref.ObjectRef<MutableList<BillTag>>,
        book: Book,
        attr: Int,
        adapterRecommend: TagSimpleRVAdapter,
        etRemark: EditText,
        adapterResp: TagSimpleRVAdapter,
        llRecommend: LinearLayout,
        tagLimit: Int,
        llResp: LinearLayout,
        llTag: LinearLayout,
        tvHint: TextView,
        recommendTagList: List<BillTag>,
        view: View,
        hasFocus: Boolean
    ) {
        if (!hasFocus) {
            // Typed text is confirmed only when focus leaves the tag field, and the panels are
            // recomputed after that so they reflect the new selection.
            confirm(
                etTag, adapterSelected, respList, book, attr,
                adapterRecommend, etRemark, adapterResp, llTag, tagLimit
            )
            refreshHeader(
                etTag, etRemark,
                llRecommend, llResp, tvHint,
                respList, recommendTagList,
                adapterRecommend, adapterResp, adapterSelected
            )
        }
    }

    /**
     * Child taps on a selected tag: iv_del puts it back in the library, tv_edit renames it.
     */
    internal fun onRemarkItemChildClick(
        adapterSelected: TagRVAdapter,
        adapterRecommend: TagSimpleRVAdapter,
        recommendTagList: List<BillTag>,
        adapterResp: TagSimpleRVAdapter,
        etTag: EditText,
        context: Context,
        etRemark: EditText,
        llRecommend: LinearLayout,
        llResp: LinearLayout,
        tvHint: TextView,
        respList: Ref.ObjectRef<MutableList<BillTag>>,
        llTag: LinearLayout,
        tagLimit: Int,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The tag is read before the switch because both branches need the row at this position.
        val tag = adapterSelected.getItem(position)
        when (view.id) {
            //删除
            R.id.iv_del -> {
                //移除到标签库
                adapterResp.addData(tag)
                //是否是推荐标签
                val findTag = recommendTagList.firstOrNull { it.name == tag.name }
                if (findTag != null) {
                    adapterRecommend.addData(tag)
                }
                adapterSelected.remove(tag)
                //刷新选择标签
                refreshHeader(
                    etTag, etRemark,
                    llRecommend, llResp, tvHint,
                    respList, recommendTagList,
                    adapterRecommend, adapterResp, adapterSelected
                )
                // After a removal the selection is below the cap again, so the tag row can
                // reappear.
                refreshTag(llTag, adapterSelected, tagLimit, etTag)
            }
            R.id.tv_edit -> {
                // Focus moves to the remark before the rename dialog opens, and the dismiss
                // listener reopens its keyboard because keyboard hiding on dismiss is switched
                // off.
                etRemark.requestFocus()
                AppDialog.showInputDialog(
                    context,
                    "修改标签",
                    tag.name,
                    _ok = "完成",
                    _block = { holder, inputDialog ->
                        (holder.getView(R.id.et_input) as EditText).filters =
                            arrayOf(InputFilter.LengthFilter(integer(R.integer.tag_max_length)))
                        inputDialog.setDismissHideKeyboard(false) //切换到备注输入
                        inputDialog.setDismissListener(ShowRemarkKeyboard(etRemark))
                    }
                ) { text, inputDialog ->
                    val findTag = respList.element.firstOrNull { it.name == text }
                    if (findTag != null) {
                        //标签已经存在
                        toast(DuplicateTagHint)
                        false
                    } else {
                        inputDialog.dismiss()
                        tag.name = text
                        UMUtils.onEvent("tag_edit", "记账")
                        BillTagDBHelper.save(tag)
                        adapterSelected.setData(position, tag)
                        true
                    }
                }
            }
        }
    }

    //刷新资源列表
    internal fun refreshRespList(
        respList: Ref.ObjectRef<MutableList<BillTag>>,
        book: Book,
        attr: Int,
        tagList: List<BillTag>,
        adapterResp: TagSimpleRVAdapter
    ) {
        // Reloads the library from TagHelper on every call, so newly created or renamed tags
        // appear.
        respList.element = TagHelper.getTagRespList(book.localId, attr).toMutableList()
        //剔除选中标签
        val selectRemark = tagList.map {
            it.localId
        }.toSet()
        // For example, selected ids {a, b} and library [a, c] leave the panel showing [c].
        val adapterList = respList.element.filter {
            // Exclusion compares whole ids: each library tag is kept only if its localId is not
            // one of the selected tags' ids.
            !selectRemark.contains(it.localId)
        }
        adapterResp.setNewInstance(adapterList.toMutableList())
    }

    private fun refreshTag(
        llTag: LinearLayout,
        adapterSelected: TagRVAdapter,
        limit: Int,
        etTag: EditText
    ) {
        // With a cap of 5, five selected tags hide the tag row and the input; at four the row
        // shows again, but the input's visibility is left unchanged.
        llTag.gone(adapterSelected.data.size >= limit)
        if (adapterSelected.data.size >= limit) {
            etTag.gone(true)
        }
    }

    internal fun refreshHeader(
        etTag: EditText,
        etRemark: EditText,
        llRecommend: LinearLayout,
        llResp: LinearLayout,
        tvHint: TextView,
        respList: Ref.ObjectRef<MutableList<BillTag>>,
        recommendTagList: List<BillTag>,
        adapterRecommend: TagSimpleRVAdapter,
        adapterResp: TagSimpleRVAdapter,
        adapterSelected: TagRVAdapter
    ) {
        // Spaces are removed from the tag text, so typing "a b" searches for "ab"; the remark is
        // only trimmed.
        val tagInput = etTag.text.toString().replace(" ", "")
        val remarkInput = etRemark.text.toString().trim()
        val tagActive = etTag.visibility == View.VISIBLE

        //初始化
        llRecommend.gone(true)
        llResp.gone(true)
        tvHint.gone(true)

        var categoryShowList: List<BillTag> = listOf()
        // Library filtering: typed tag text filters by name; with the tag input hidden, a
        // non-empty remark filters by name; otherwise the whole library is used. Selected tags are
        // then removed.
        if (respList.element.isNotEmpty()) {
            if (tagInput.isNotEmpty()) {
                //联想标签
                categoryShowList = respList.element.filter {
                    it.name.contains(tagInput)
                }
            } else if (!tagActive) {
                //备注
                if (remarkInput.isNotEmpty()) {
                    categoryShowList = respList.element.filter {
                        it.name.contains(remarkInput)
                    }
                } else { //全部展示
                    categoryShowList = respList.element
                }
            } else {
                categoryShowList = respList.element
            }
            //选中的标签不显示在category列表
            categoryShowList = categoryShowList.filter {
                !adapterSelected.data.contains(it)
            }
        }

        //显示推荐列表（默认；且无备注历史）
        if (tagInput.isEmpty()
            && remarkInput.isEmpty()
            && recommendTagList.isNotEmpty()
            && !tagActive
        ) {
            val initRecommendList = recommendTagList.filter {
                //选中的标签不显示在推荐列表
                !adapterSelected.data.contains(it)
            }
            adapterRecommend.setNewInstance(initRecommendList.toMutableList())
            llRecommend.gone(false)
        } else {
            //显示category列表（有标签备注）
            if (tagActive || tagInput.isNotEmpty() || remarkInput.isNotEmpty()) {
                if (categoryShowList.isNotEmpty()) {
                    adapterResp.setNewInstance(categoryShowList.toMutableList())
                    llResp.gone(false)
                    return
                }
            }

            // With no library match, recommendations appear only while the tag input is hidden.
            // The hint appears only when tag text found nothing. An open but empty tag input with
            // an empty library shows no panel.
            if (categoryShowList.isEmpty() && recommendTagList.isNotEmpty() && !tagActive) {
                val initRecommendList = recommendTagList.filter {
                    !adapterSelected.data.contains(it)
                }
                adapterRecommend.setNewInstance(initRecommendList.toMutableList())
                llRecommend.gone(false)
            } else if (categoryShowList.isEmpty() && tagInput.isNotEmpty()) {
                tvHint.gone(false)
            }
        }
    }
    //刷新recyclerview图片
    internal fun reloadRecyclerView(recyclerView: RecyclerView, adapter: RemarkImageRVAdapter) {
        recyclerView.gone(adapter.data.isEmpty())
    }

    internal fun confirm(
        etTag: EditText,
        adapterSelected: TagRVAdapter,
        respList: Ref.ObjectRef<MutableList<BillTag>>,
        book: Book,
        attr: Int,
        adapterRecommend: TagSimpleRVAdapter,
        etRemark: EditText,
        adapterResp: TagSimpleRVAdapter,
        llTag: LinearLayout,
        tagLimit: Int
    ) {
        // Spaces and newlines are removed, so "my tag\n" is confirmed as "mytag".
        val text = etTag.text.toString().replace(" ", "").replace("\n", "")
        val tag = adapterSelected.data.firstOrNull { it.name == text }
        // A name already selected is not added twice. While the field has focus the cleaned text
        // stays, with the caret at its end; otherwise the field is cleared and hidden.
        if (tag != null) {
            //已经选择该标签
            if (etTag.isFocused) {
                etTag.setText(text)
                etTag.setSelection(text.length)
            } else {
                etTag.setText("")
                etTag.gone(true)
            }
            toast(ConfirmDuplicateTagHint)
            return
        }
        if (text.isEmpty()) {
            return
        }
        //查询是否有该标签备注
        var addTag = respList.element.firstOrNull { it.name == text }
        // Unknown names become new tags unless BillTagDBHelper reports the per-book limit is
        // reached. The new tag is appended to the shared library so later lookups find it.
        if (addTag == null) { //标签备注不存在
            if (BillTagDBHelper.isOverUserCount(book.localId, attr)) {
                toast(ConfirmTagLimitHint)
                return
            }
            UMUtils.onEvent("tag_add", "记账备注")
            val newTag = TagHelper.newTag(text, book.localId, attr)
            addTag = newTag
            respList.element.add(addTag)
        } else { //标签备注存在
            // An existing tag is taken out of the recommended panel so it is not offered while
            // selected.
            adapterRecommend.remove(addTag)
        }
        //输入完成后清空输入
        etTag.setText("")
        etTag.gone(true)
        etRemark.requestFocus()
        etRemark.setSelection(0)
        etTag.clearFocus()

        adapterResp.remove(addTag)

        adapterSelected.addData(addTag)
        refreshTag(llTag, adapterSelected, tagLimit, etTag)
    }
    }


}

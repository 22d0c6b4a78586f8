/*
 * Each focus change of the view it is attached to becomes one static call. The fourteen
 * constructor values are stored once and passed along with the view and focus flag, in the same
 * order they arrived. Only respList can change after construction, because it is read through a
 * shared Ref. Every other field is fixed, so a listener built before a book, attr or tagLimit
 * change keeps the old values.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.adapter.TagRVAdapter
import com.drasatro.duck.feature.adapter.TagSimpleRVAdapter
import kotlin.jvm.internal.Ref

/**
 * Focus listener that keeps no logic of its own; it hands its captured state, the view and the
 * focus flag to RemarkDialogInit.onRemarkFocusChanged.
 */
class RemarkFocusChangeListener(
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
    recommendList: List<BillTag>
) : View.OnFocusChangeListener {
    private val etTag: EditText
    private val adapterSelected: TagRVAdapter
    /**
     * Held as a Ref.ObjectRef, so if any holder of the same Ref assigns a new list to its element,
     * the next focus change sees that list.
     */
    private val respList: Ref.ObjectRef<MutableList<BillTag>>
    private val book: Book
    private val attr: Int
    private val adapterRecommend: TagSimpleRVAdapter
    private val etRemark: EditText
    private val adapterResp: TagSimpleRVAdapter
    private val llRecommend: LinearLayout
    private val tagLimit: Int
    private val llResp: LinearLayout
    private val llTag: LinearLayout
    private val tvHint: TextView
    private val recommendList: List<BillTag>

    /**
     * Each parameter goes to the field of the same name. Adding a value needs a parameter, a
     * field, an assignment here and a slot in the forwarded call.
     */
    init {
        this.etTag = etTag
        this.adapterSelected = adapterSelected
        this.respList = respList
        this.book = book
        this.attr = attr
        this.adapterRecommend = adapterRecommend
        this.etRemark = etRemark
        this.adapterResp = adapterResp
        this.llRecommend = llRecommend
        this.tagLimit = tagLimit
        this.llResp = llResp
        this.llTag = llTag
        this.tvHint = tvHint
        this.recommendList = recommendList
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // The argument order must match onRemarkFocusChanged's parameter list. Several arguments
        // share a type (three LinearLayouts, two EditTexts, two TagSimpleRVAdapters), so a swapped
        // pair would still compile but pass the wrong view or adapter.
        RemarkDialogInit.onRemarkFocusChanged(
            etTag,
            adapterSelected,
            respList,
            book,
            attr,
            adapterRecommend,
            etRemark,
            adapterResp,
            llRecommend,
            tagLimit,
            llResp,
            llTag,
            tvHint,
            recommendList,
            v,
            hasFocus
        )
    }
}

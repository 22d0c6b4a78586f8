/*
 * Each child-view click in an adapter becomes one call to a static handler. Thirteen values are
 * stored at construction and forwarded in constructor order, then the source adapter, view and
 * position of that click. Only respList can reflect later changes, since it is read through a
 * shared Ref. The Context is kept for the listener's lifetime, so an instance lives as long as the
 * adapter that holds it.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.feature.adapter.TagRVAdapter
import com.drasatro.duck.feature.adapter.TagSimpleRVAdapter
import kotlin.jvm.internal.Ref

/**
 * Child-click listener that forwards the constructor state and each click's details to
 * RemarkDialogInit.onRemarkItemChildClick.
 */
class RemarkItemChildClickListener(
    adapterSelected: TagRVAdapter,
    adapterRecommend: TagSimpleRVAdapter,
    recommendList: List<BillTag>,
    adapterResp: TagSimpleRVAdapter,
    etTag: EditText,
    context: Context,
    etRemark: EditText,
    llRecommend: LinearLayout,
    llResp: LinearLayout,
    tvHint: TextView,
    respList: Ref.ObjectRef<MutableList<BillTag>>,
    llTag: LinearLayout,
    tagLimit: Int
) : OnItemChildClickListener {
    private val adapterSelected: TagRVAdapter
    private val adapterRecommend: TagSimpleRVAdapter
    private val recommendList: List<BillTag>
    private val adapterResp: TagSimpleRVAdapter
    private val etTag: EditText
    private val context: Context
    private val etRemark: EditText
    private val llRecommend: LinearLayout
    private val llResp: LinearLayout
    private val tvHint: TextView
    /**
     * Read through the Ref at click time. A list assigned to the Ref's element after construction
     * is the one passed on.
     */
    private val respList: Ref.ObjectRef<MutableList<BillTag>>
    private val llTag: LinearLayout
    /**
     * The tag limit, fixed when the listener is built; the clicked item's position arrives with
     * each click.
     */
    private val tagLimit: Int

    /**
     * Copies every parameter into its field of the same name. A new value needs a parameter, a
     * field, an assignment here and a matching slot in the call below.
     */
    init {
        this.adapterSelected = adapterSelected
        this.adapterRecommend = adapterRecommend
        this.recommendList = recommendList
        this.adapterResp = adapterResp
        this.etTag = etTag
        this.context = context
        this.etRemark = etRemark
        this.llRecommend = llRecommend
        this.llResp = llResp
        this.tvHint = tvHint
        this.respList = respList
        this.llTag = llTag
        this.tagLimit = tagLimit
    }

    /**
     * The adapter that raised the click is passed next to the stored adapters, so one instance can
     * be registered on several adapters and the handler still receives the source. The positional
     * arguments must match onRemarkItemChildClick's parameter list. Same-typed neighbours such as
     * the three LinearLayouts or two EditTexts would compile if swapped.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The stored tag limit is passed before the clicked adapter, view and position.
        RemarkDialogInit.onRemarkItemChildClick(
            adapterSelected,
            adapterRecommend,
            recommendList,
            adapterResp,
            etTag,
            context,
            etRemark,
            llRecommend,
            llResp,
            tvHint,
            respList,
            llTag,
            tagLimit,
            adapter,
            view,
            position
        )
    }
}

/*
 * Handles a click by logging the create_note_tag event with the VIP flag and flipping etTag's
 * visibility based on its state before the call. It focuses the field when the field ends up
 * visible, then passes the views, lists and three adapters to RemarkDialogInit.refreshHeader.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.feature.adapter.TagRVAdapter
import com.drasatro.duck.feature.adapter.TagSimpleRVAdapter
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import kotlin.jvm.internal.Ref

class RemarkRecommendClickListener(
    private val etTag: EditText,
    private val etRemark: EditText,
    private val llRecommend: LinearLayout,
    private val llResp: LinearLayout,
    private val tvHint: TextView,
    private val respList: Ref.ObjectRef<MutableList<BillTag>>,
    private val recommendList: List<BillTag>,
    private val adapterRecommend: TagSimpleRVAdapter,
    private val adapterResp: TagSimpleRVAdapter,
    private val adapterSelected: TagRVAdapter
) : (View) -> Unit {
    override fun invoke(it: View) {
        UMUtils.onEvent("create_note_tag", UMUtils.getIsVIPValue())
        // The check on the next line reads visibility after this call, so focus is requested only
        // when the field ends up visible.
        etTag.gone(etTag.visibility == View.VISIBLE)
        if (etTag.visibility == View.VISIBLE)
            etTag.requestFocus()
        // Runs on every click, whether the field was just shown or hidden.
        RemarkDialogInit.refreshHeader(
            etTag,
            etRemark,
            llRecommend,
            llResp,
            tvHint,
            respList,
            recommendList,
            adapterRecommend,
            adapterResp,
            adapterSelected
        )
    }
}

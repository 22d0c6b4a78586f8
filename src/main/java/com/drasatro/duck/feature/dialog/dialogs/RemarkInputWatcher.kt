/*
 * Watches the remark input. After every change to the text, it rebuilds the tag header through
 * RemarkDialogInit.refreshHeader, passing along the inputs, rows, hint, tag lists and adapters it
 * was built with. The work is done in that shared routine rather than in this class.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.feature.adapter.TagRVAdapter
import com.drasatro.duck.feature.adapter.TagSimpleRVAdapter
import kotlin.jvm.internal.Ref

/**
 * Each change of the remark text refreshes the header (recommended tags, matches from the tag
 * library, or the hint) through RemarkDialogInit.refreshHeader.
 */
internal class RemarkInputWatcher(
    private val etTag: EditText,
    private val etRemark: EditText,
    private val llRecommend: LinearLayout,
    private val llResp: LinearLayout,
    private val tvHint: TextView,
    private val respList: Ref.ObjectRef<MutableList<BillTag>>,
    private val recommendTagList: List<BillTag>,
    private val adapterRecommend: TagSimpleRVAdapter,
    private val adapterResp: TagSimpleRVAdapter,
    private val adapterSelected: TagRVAdapter
) : TextWatcher {

    /**
     * Nothing is done before or during an edit; only the finished text matters.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * This runs after every change to the watched text, including programmatic setText calls, so
     * the header stays in step with the text.
     */
    override fun afterTextChanged(s: Editable?) {
        // The tag input is passed along with the remark input, so the refresh sees both texts each
        // time.
        RemarkDialogInit.refreshHeader(
            etTag, etRemark, llRecommend, llResp, tvHint,
            respList, recommendTagList, adapterRecommend, adapterResp, adapterSelected
        )
    }
}

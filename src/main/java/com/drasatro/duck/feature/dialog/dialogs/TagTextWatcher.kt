/*
 * Watches the tag input and decides, after every edit, whether the text is a finished tag or still
 * being typed. A space or newline anywhere commits the tag through RemarkDialogInit.confirm and
 * logs a manual-input event. Otherwise the text is capped at tagMaxLength, and
 * RemarkDialogInit.refreshHeader updates the recommendation, response and hint views. The other
 * two TextWatcher callbacks do nothing, so all work happens once the Editable is final.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.adapter.TagRVAdapter
import com.drasatro.duck.feature.adapter.TagSimpleRVAdapter
import com.drasatro.duck.util.UMUtils
import kotlin.jvm.internal.Ref

class TagTextWatcher(
    private val tagMaxLength: Int,
    private val etTag: EditText,
    private val adapterSelected: TagRVAdapter,
    private val respList: Ref.ObjectRef<MutableList<BillTag>>,
    private val book_: Book,
    private val attr: Int,
    private val adapterRecommend: TagSimpleRVAdapter,
    private val etRemark: EditText,
    private val adapterResp: TagSimpleRVAdapter,
    private val llTag: LinearLayout,
    private val tagLimit: Int,
    private val llRecommend: LinearLayout,
    private val llResp: LinearLayout,
    private val tvHint: TextView,
    private val recommendList: List<BillTag>
) :
    TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val input = s?.toString() ?: ""
        // For example, typing a space after "food" commits it here instead of going through
        // truncation and the header refresh.
        if (input.contains(" ") || input.contains("\n")) {
            UMUtils.onEvent("create_note_tag_add", "手动输入")
            RemarkDialogInit.confirm(
                etTag,
                adapterSelected,
                respList,
                book_,
                attr,
                adapterRecommend,
                etRemark,
                adapterResp,
                llTag,
                tagLimit
            )
        } else {
            if (input.length > tagMaxLength) {
                // With tagMaxLength 6 and 7 characters typed, the first 6 are kept and the cursor
                // moves to 6. setText fires this watcher again with the shorter text, so
                // refreshHeader runs in that nested call and then again here.
                etTag.setText(input.substring(0, tagMaxLength))
                etTag.setSelection(tagMaxLength)
            }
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

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // do nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // do nothing
    }
}

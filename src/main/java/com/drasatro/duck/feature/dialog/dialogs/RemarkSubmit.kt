/*
 * Submit handler for the remark dialog that commits any tag text still typed in etTag through
 * RemarkDialogInit.confirm. It then hands listener the trimmed remark, the image adapter's list
 * and a copy of the selected tags, and dismisses dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.adapter.RemarkImageRVAdapter
import com.drasatro.duck.feature.adapter.TagRVAdapter
import com.drasatro.duck.feature.adapter.TagSimpleRVAdapter
import kotlin.jvm.internal.Ref

internal class RemarkSubmit(
    private val etTag: EditText,
    private val listener: (Triple<String, MutableList<String>, MutableList<BillTag>>) -> Unit,
    private val etRemark: EditText,
    private val adapter: RemarkImageRVAdapter,
    private val adapterSelected: TagRVAdapter,
    private val dialog: TDialog,
    private val respList: Ref.ObjectRef<MutableList<BillTag>>,
    private val book_: Book,
    private val attr: Int,
    private val adapterRecommend: TagSimpleRVAdapter,
    private val adapterResp: TagSimpleRVAdapter,
    private val llTag: LinearLayout,
    private val tagLimit: Int
) : (View) -> Unit {
    override fun invoke(it: View) {
        // confirm runs before the tags are read, so whatever it changes in adapterSelected is
        // included in the Triple below, and empty tag text skips it.
        if (etTag.text.isNullOrEmpty().not()) {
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
        }
        listener.invoke(
            Triple(
                etRemark.text.toString().trim(),
                adapter.data,
                ArrayList(adapterSelected.data)
            )
        )
        dialog.dismiss()
    }
}

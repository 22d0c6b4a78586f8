/*
 * Refreshes the tag lists after a change by redrawing the selected adapter and reloading respList
 * through RemarkDialogInit.refreshRespList. It then narrows the selected tags to those still
 * present in the reloaded list.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.adapter.TagRVAdapter
import com.drasatro.duck.feature.adapter.TagSimpleRVAdapter
import kotlin.jvm.internal.Ref

private class TagRespRefresh(
    private val adapterSelected: TagRVAdapter,
    private val respList: Ref.ObjectRef<MutableList<BillTag>>,
    private val book_: Book,
    private val attr: Int,
    private val tagList_: MutableList<BillTag>,
    private val adapterResp: TagSimpleRVAdapter
) :
    () -> Unit {
    override fun invoke() {
        adapterSelected.notifyDataSetChanged()
        RemarkDialogInit.refreshRespList(
            respList,
            book_,
            attr,
            tagList_,
            adapterResp
        )
        val list = mutableListOf<BillTag>()
        // This keeps respList order and compares with ==, so respList [A, B, C] with selected [C,
        // A, D] gives [A, C], and a tag listed twice in respList is kept twice.
        respList.element.forEach { tag ->
            var contain = false
            adapterSelected.data.forEach {
                contain = contain || it == tag
            }
            if (contain) {
                list.add(tag)
            }
        }

        adapterSelected.setNewInstance(list)
    }

}

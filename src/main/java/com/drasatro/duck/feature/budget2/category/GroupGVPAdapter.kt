/*
 * An ArrayAdapter for choosing categories. setNewInstance swaps the items, and clickItem toggles
 * an item in selectList and refreshes. getView inflates a row only when there is no view to
 * recycle, caches the looked-up views in the tag, and shows the check icon for selected items.
 */
package com.drasatro.duck.feature.budget2.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView

class GroupGVPAdapter(context: Context) : ArrayAdapter<Category>(context, R.layout.item_budget_group_select) {
    val selectList = mutableListOf<Category>()

    var childListMap = mutableMapOf<Category, List<Category>>()
    /**
     * Builds a list of the current items by index, which assumes no item is null.
     */
    fun data() = (0 until count).map { getItem(it)!! }
    fun clickItem(item: Category) {
        if (selectList.contains(item)) {
            selectList.remove(item)
        } else {
            selectList.add(item)
        }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val category = getItem(position)!!
        var view = convertView
        val holder: ViewHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_budget_group_select, null)
            holder = ViewHolder(
                view.findViewById(R.id.iv_select),
                view.findViewById(R.id.tv_classify),
                view.findViewById(R.id.category_view),
                view.findViewById(R.id.category_child_view),
                view.findViewById(R.id.fl_fold)
            )
            // The tag keeps the holder so a recycled convertView skips the findViewById calls.
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        holder.tvName.text = category.name
        holder.categoryView.setCategory(category)
        // Both branches set visibility because a recycled view keeps the state of the row it
        // showed before.
        if (selectList.contains(category)) {
            holder.ivSelect.visibility = View.VISIBLE
        } else {
            holder.ivSelect.visibility = View.GONE
        }
        return view!!
    }

    /**
     * clear and addAll each notify the view while notifyOnChange is left at its default of true.
     */
    fun setNewInstance(list: List<Category>) {
        clear()
        addAll(list)
    }

    /**
     * Holds the views found once for each inflated row, keyed by their layout ids.
     */
    data class ViewHolder(
        var ivSelect: ImageView,
        var tvName: TextView,
        var categoryView: CategoryView,
        var categoryChildView: CategoryChildView,
        var flFold: FrameLayout,
    )
}

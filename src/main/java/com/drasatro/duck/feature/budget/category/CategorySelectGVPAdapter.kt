/*
 * Grid adapter for picking several categories: clickItem toggles a Category in selectList and
 * redraws, and getView shows the select icon for every item currently in that list. Rows reuse
 * inflated views through a ViewHolder kept in the view tag.
 */
package com.drasatro.duck.feature.budget.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.widget.CategoryView

class CategorySelectGVPAdapter(context: Context) : ArrayAdapter<Category>(context, R.layout.item_classify_full_select) {

    /**
     * Checked with contains and remove, so membership follows Category equality; edits made
     * directly from outside appear only after notifyDataSetChanged.
     */
    val selectList: MutableList<Category> = mutableListOf()

    data class ViewHolder(
            var ivSelect: ImageView,
            var tvName: TextView,
            var categoryView: CategoryView)

    /**
     * Builds a new list of the adapter's items in order; getItem!! throws if any stored item is
     * null.
     */
    fun data(): MutableList<Category> {
        val list = mutableListOf<Category>()
        (0 until count).forEach { list.add(getItem(it)!!) }
        return list
    }

    fun clickItem(item: Category?) {
        // A null click is ignored with no redraw.
        if (null == item) return
        // 检查选择
        if (selectList.contains(item)) {
            selectList.remove(item)
        } else {
            // 添加
            selectList.add(item)
        }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup
    ): View {
        val view: View
        val viewHolder: ViewHolder
        val item = getItem(position)!!
        if (null == convertView){
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_classify_full_select, null)
            viewHolder = ViewHolder(
                    view.findViewById<ImageView>(R.id.iv_select),
                    view.findViewById<TextView>(R.id.tv_classify),
                    view.findViewById<CategoryView>(R.id.category_view))
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        viewHolder.tvName.text = item.name
        viewHolder.categoryView.setCategory(item)
        // Both cases are set because a recycled view carries the previous cell's icon state.
        if (selectList.contains(item)) {
            viewHolder.ivSelect.visibility = View.VISIBLE
        } else {
            viewHolder.ivSelect.visibility = View.GONE
        }

        return view
    }
}

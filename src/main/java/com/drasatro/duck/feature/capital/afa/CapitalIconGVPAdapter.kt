/*
 * An ArrayAdapter that shows each capital account only as an icon. Row views are reused through a
 * ViewHolder kept in the view's tag. setNewInstance replaces the whole contents in one call.
 */
package com.drasatro.duck.feature.capital.afa

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.util.ext.setCapital

class CapitalIconGVPAdapter(context: Context) : ArrayAdapter<CapitalAccount>(context, R.layout.item_capital_icon2) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_capital_icon2, null)
            val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
            holder = ViewHolder(ivIcon)
            // The holder is stored here so that a recycled convertView can get it back below
            // without calling findViewById again.
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        holder.ivIcon.setCapital(item)

        return view
    }

    fun setNewInstance(list: List<CapitalAccount>) {
        // The old items are cleared before the new list is added, so the adapter ends up holding
        // exactly the given list.
        clear()
        addAll(list)
    }

    class ViewHolder(val ivIcon: ImageView)
}

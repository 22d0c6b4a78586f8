package com.chad.library.adapter.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnBindViewHolderListener

/**
 * The app's hook on the library adapter: the listener gets each item holder as its view comes on
 * screen in the adapter's RecyclerView, recycled ones included. Does nothing before the adapter is
 * attached to a RecyclerView.
 */
fun BaseQuickAdapter<*, *>.setBindViewHolderListener(listener: OnBindViewHolderListener) {
    val recyclerView = recyclerViewOrNull ?: return
    recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            listener.onBindListener(recyclerView.getChildViewHolder(view))
        }

        override fun onChildViewDetachedFromWindow(view: View) {
        }
    })
}

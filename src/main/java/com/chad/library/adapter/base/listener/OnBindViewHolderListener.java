/*
 * Callback interface that hands a bound RecyclerView view holder to its implementer.
 */
package com.chad.library.adapter.base.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnBindViewHolderListener {
    void onBindListener(RecyclerView.ViewHolder holder);
}

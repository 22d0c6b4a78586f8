/*
 * Subclasses supply holder creation and binding by item. This base owns the item list and answers
 * the count and lookups from it. It also wires one click listener onto each created holder, which
 * forwards the tapped position to the registered listener. resetItem replaces every item and
 * updateItem refreshes one row.
 */
package com.drasatro.duck.imgsel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid adapter base: holds the items (null items allowed), inflates through
 * mInflater, loads through mLoader and reports taps by position.
 */
abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    interface OnItemClickListener {
        void onItemClick(int position, long itemId);
    }

    protected final LayoutInflater mInflater;
    protected final RequestManager mLoader;
    private final List<T> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    BaseRecyclerAdapter(Context context, RequestManager loader) {
        mInflater = LayoutInflater.from(context);
        mLoader = loader;
    }

    abstract RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType);

    abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T item, int position);

    void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Positions outside the list give null, the same as a null item, so the bind method can
     * receive null.
     */
    T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    /**
     * The caller's list is copied into mItems, and a null list just empties the adapter.
     */
    void resetItem(List<T> items) {
        mItems.clear();
        if (items != null) mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored rather than passed to RecyclerView.
     */
    void updateItem(int position) {
        if (position >= 0 && position < mItems.size()) notifyItemChanged(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = onCreateDefaultViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because the holder is rebound to other rows;
            // NO_POSITION means the row is being removed.
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                // getItemId is NO_ID unless the adapter uses stable ids.
                mOnItemClickListener.onItemClick(position, holder.getItemId());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}

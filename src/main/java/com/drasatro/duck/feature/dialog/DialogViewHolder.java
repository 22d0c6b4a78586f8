/*
 * Finds views by id inside one root view and caches each result in a SparseArray, so repeated
 * getView calls for an id skip the tree search.
 */
package com.drasatro.duck.feature.dialog;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up views of a dialog's content by id, caching each lookup.
 */
public class DialogViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public DialogViewHolder(View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // A missing id stores null, which reads back as absent, so that id is searched again
            // on every call.
            views.put(viewId, view);
        }
        return (T) view;
    }
}

/*
 * Lists log strings, rendering each as HTML in the item's text view beside a one-based line number
 * taken from the holder's adapter position.
 */
package com.drasatro.developer;

import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class HtmlLogRVAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public HtmlLogRVAdapter() {
        super(R.layout.item_debug_tv);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv, Html.fromHtml(item))
                .setText(R.id.tv_line, String.valueOf(helper.getAdapterPosition() + 1));
    }
}

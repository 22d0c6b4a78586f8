/*
 * Shows each invite rule string as one row, parsing its HTML so that tags render as styled text
 * instead of appearing literally.
 */
package com.drasatro.duck.feature.user.invite;

import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;

public class InviteMustKnowRVAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public InviteMustKnowRVAdapter() {
        super(R.layout.item_invite_must_know);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_content, Html.fromHtml(item));
    }
}

/*
 * Renders invite reward rows in three layouts: type 0 for rewards that can still be taken, type 1
 * for rewards already taken, and type 2 for a divider that gets no binding. Rows of type 0 and 1
 * are cast to InviteInfo.ExpansionListBean. Each row's stageTip is split at '#' into a title and a
 * description, and the bean type picks the icon and the button label. The icon is then tinted a
 * darker gold when the reward is available and a paler one when it is taken.
 */
package com.drasatro.duck.feature.user.invite;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;
import com.drasatro.duck.data.model.InviteInfo;
import com.drasatro.duck.util.DrawableUtils;

import java.util.ArrayList;

public class InviteAwardRVAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public InviteAwardRVAdapter() {
        super(new ArrayList<>());
        addItemType(0, R.layout.item_invite_award);
        addItemType(1, R.layout.item_invite_award_got);
        addItemType(2, R.layout.item_invite_award_divider);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Only divider rows return here; any other row must be an ExpansionListBean for the cast
        // below to work.
        if (item.getItemType() != 0 && item.getItemType() != 1) {
            return;
        }
        ImageView icon = helper.getView(R.id.iv_icon);
        InviteInfo.ExpansionListBean bean = (InviteInfo.ExpansionListBean) item;
        String title, desc;
        if (bean.getStageTip().contains("#")) {
            // A limit of -1 keeps trailing empty parts, so "A#" gives ["A", ""] and arr[1] exists
            // whenever a '#' is present. Any text after a second '#' is dropped.
            String[] arr = bean.getStageTip().split("#", -1);
            title = arr[0];
            desc = arr[1];
        } else {
            title = bean.getStageTip();
            desc = "";
        }

        helper.setText(R.id.tv_title, title)
                .setText(R.id.tv_desc, desc);
        // Bean types 4 and 5 get the crown icon; every other type gets the smile icon.
        if (bean.getType() == 4 || bean.getType() == 5) {
            icon.setImageResource(R.mipmap.ic_invite_award_crown);
        } else {
            icon.setImageResource(R.mipmap.ic_invite_award_smile);
        }
        if (item.getItemType() == 0) {
            // Type 4 is labelled as a purchase, and every other type as a claim.
            if (bean.getType() == 4) {
                helper.setText(R.id.tv_get, "购买");
            } else {
                helper.setText(R.id.tv_get, "领取");
            }
            // The tint goes on the drawable that was just set, so setImageResource must run before
            // it.
            Drawable drawable = icon.getDrawable();
            DrawableUtils.setTint(drawable, R.color.brown_E0AA48, false);
        } else {
            if (bean.getType() == 4) {
                helper.setText(R.id.tv_get, "已购买");
            } else {
                helper.setText(R.id.tv_get, "已领取");
            }
            Drawable drawable = icon.getDrawable();
            DrawableUtils.setTint(drawable, R.color.brown_DCC49C, false);
        }
    }
}

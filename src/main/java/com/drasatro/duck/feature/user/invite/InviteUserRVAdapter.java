/*
 * Lists invited users with a circle-cropped avatar loaded through Glide, a nickname, a membership
 * expiry line and the invite date. Both dates use the slash year-month-day format from TimeUtils.
 */
package com.drasatro.duck.feature.user.invite;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;
import com.drasatro.duck.data.model.InviteInfo;
import com.drasatro.duck.util.TimeUtils;

public class InviteUserRVAdapter extends BaseQuickAdapter<InviteInfo.InviteListBean, BaseViewHolder> {

    public InviteUserRVAdapter() {
        super(R.layout.item_invite_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, InviteInfo.InviteListBean item) {
        ImageView imageView = helper.getView(R.id.iv_avatar);
        Glide.with(imageView.getContext())
                .load(item.getAvatarUrl())
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);

        helper.setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_vip_end_date,
                        item.getIsForeverVip() == 0 ? TimeUtils.format(item.getVipEndDate(), TimeUtils.getSlashYearMonthDayFormat()).concat("到期") : "永久会员")
                .setGone(R.id.tv_level, TextUtils.isEmpty(item.getVipEndDate()))
                .setText(R.id.tv_invite_date, TimeUtils.format(item.getInviteDate(), TimeUtils.getSlashYearMonthDayFormat()));
    }
}

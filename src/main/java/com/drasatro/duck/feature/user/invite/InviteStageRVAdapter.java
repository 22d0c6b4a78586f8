/*
 * Draws the invite progress ladder, where type 0 rows are InviteInfo.InviteStageListBean stages
 * and type 1 rows are InviteStageDivider connectors. A stage row's side depends on whether its
 * stage number is odd or even. Status 0 or 1 shows an unfinished tag, and status 1 adds the avatar
 * and the number of people still needed. Any other status shows a finished card, which shakes in
 * when isAnim is set. Both row types then share the status-driven choice of connecting lines,
 * trimmed at the first and last data positions.
 */
package com.drasatro.duck.feature.user.invite;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;
import com.drasatro.duck.data.model.InviteInfo;
import com.drasatro.duck.data.model.InviteStageDivider;

import java.util.ArrayList;

public class InviteStageRVAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public InviteStageRVAdapter() {
        super(new ArrayList<>());
        addItemType(0, R.layout.item_invite_stage);
        addItemType(1, R.layout.item_invite_stage_divider);
    }

    /**
     * Used for the odd-stage card cl_tag_3, while startAnimationRight is used for the even-stage
     * card cl_tag_4.
     */
    private void startAnimation(View v) {
        Animation shake = AnimationUtils.loadAnimation(v.getContext(), R.anim.shake_invite_stage_left);
        v.startAnimation(shake);
    }

    private void startAnimationRight(View v) {
        Animation shake = AnimationUtils.loadAnimation(v.getContext(), R.anim.shake_invite_stage_right);
        v.startAnimation(shake);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        int status;
        // Headers are counted in the position. With one header and 5 items, the last data row is
        // at position 5, and that row shows "？" instead of a people count.
        boolean isLast = helper.getAdapterPosition() == getHeaderLayoutCount() + getData().size() - 1;
        if (item.getItemType() == 0) {
            InviteInfo.InviteStageListBean bean = (InviteInfo.InviteStageListBean) item;
            status = bean.getStatus();

            // View holders are recycled, so every optional view is hidden first and the branches
            // below reveal only what the current state needs.
            helper.setGone(R.id.iv_tag1, true)
                    .setGone(R.id.tv_tag1_title, true)
                    .setGone(R.id.tv_tag1_desc, true)

                    .setGone(R.id.iv_tag2, true)
                    .setGone(R.id.tv_tag2_title, true)
                    .setGone(R.id.tv_tag2_desc, true)

                    .setGone(R.id.cl_tag_3, true)

                    .setGone(R.id.cl_tag_4, true)

                    .setGone(R.id.tv_offset_left, true)
                    .setGone(R.id.tv_offset_right, true)

                    .setGone(R.id.tv_person_count_undone, true)
                    .setGone(R.id.tv_person_count_done, true)
                    .setGone(R.id.iv_avatar, true)
                    .setText(R.id.tv_person_count_undone, isLast ? "？" : String.valueOf(bean.getStagePeople()).concat("人"))
                    .setText(R.id.tv_person_count_done, isLast ? "？" : String.valueOf(bean.getStagePeople()).concat("人"));

            String title, desc;
            if (bean.getStageTip().contains("#")) {
                // The -1 limit keeps an empty trailing part, so arr[1] exists once the tip
                // contains '#'.
                String[] arr = bean.getStageTip().split("#", -1);
                title = arr[0];
                desc = arr[1];
            } else {
                title = bean.getStageTip();
                desc = "";
            }

            // A <big> tag is added only when the title has two '*' at different positions. For
            // example, "Invite *3* friends" becomes "Invite <big> 3 </big> friends". With a single
            // '*' both indexes are equal, and with none both are -1, so the title stays unchanged.
            if (title.indexOf("*") < title.lastIndexOf("*")) {
                int start = title.indexOf("*");
                int end = title.lastIndexOf("*");
                title = title.substring(0, title.indexOf("*")).concat("<big> ").concat(title.substring(start + 1, end))
                        .concat(" </big>").concat(title.substring(end + 1));
            }

            // Even stages use tag2 or tag4 with the left offset text; odd stages use tag1 or tag3
            // with the right offset text.
            if (bean.getStage() % 2 == 0) {
                if (bean.getStatus() == 0 || bean.getStatus() == 1) {
                    // 未完成
                    helper.setGone(R.id.iv_tag2, false)
                            .setGone(R.id.tv_tag2_title, false)
                            .setGone(R.id.tv_tag2_desc, TextUtils.isEmpty(desc))
                            .setText(R.id.tv_tag2_title, Html.fromHtml(title))
                            .setText(R.id.tv_tag2_desc, desc);
                    // Status 1 shows the avatar and the remaining-people text, while status 0
                    // shows the tv_person_count_done label instead.
                    if (bean.getStatus() == 1) {
                        helper.setGone(R.id.iv_avatar, false)
                                .setGone(R.id.tv_offset_left, false);
                    } else {
                        helper.setGone(R.id.tv_person_count_done, false);
                    }
                } else {
                    // isAnim is not cleared here, so the shake replays every time this row is
                    // bound again.
                    if (bean.isAnim()) {
                        startAnimationRight(helper.getView(R.id.cl_tag_4));
                    }
                    helper.setGone(R.id.cl_tag_4, false)
                            .setGone(R.id.tv_tag4_desc, TextUtils.isEmpty(desc))
                            .setText(R.id.tv_tag4_title, Html.fromHtml(title))
                            .setText(R.id.tv_tag4_desc, desc)
                            .setGone(R.id.tv_person_count_undone, false);
                }
            } else {
                // Same as the even branch, mirrored onto tag1, the right offset text and the left
                // shake.
                if (bean.getStatus() == 0 || bean.getStatus() == 1) {
                    // 未完成
                    helper.setGone(R.id.iv_tag1, false)
                            .setGone(R.id.tv_tag1_title, false)
                            .setGone(R.id.tv_tag1_desc, TextUtils.isEmpty(desc))
                            .setText(R.id.tv_tag1_title, Html.fromHtml(title))
                            .setText(R.id.tv_tag1_desc, desc);
                    if (bean.getStatus() == 1) {
                        helper.setGone(R.id.iv_avatar, false)
                                .setGone(R.id.tv_offset_right, false);
                    } else {
                        helper.setGone(R.id.tv_person_count_done, false);
                    }
                } else {
                    if (bean.isAnim()) {
                        startAnimation(helper.getView(R.id.cl_tag_3));
                    }
                    helper.setGone(R.id.cl_tag_3, false)
                            .setGone(R.id.tv_tag3_desc, TextUtils.isEmpty(desc))
                            .setText(R.id.tv_tag3_title, Html.fromHtml(title))
                            .setText(R.id.tv_tag3_desc, desc)
                            .setGone(R.id.tv_person_count_undone, false);
                }
            }
            // Both offset views get the text, but only the one revealed above is visible.
            Spanned spanned = Html.fromHtml(String.format("还差 <strong><big>%s</big></strong> 人", bean.getPeopleOffset()));
            helper.setText(R.id.tv_offset_right, spanned)
                    .setText(R.id.tv_offset_left, spanned);
        } else {
            InviteStageDivider divider = (InviteStageDivider) item;
            status = divider.getStatus();
            // The spacers appear when more than one person is still needed or the status is 1. The
            // avatar and the offset text appear only for status 1.
            if (divider.getPeopleOffset() > 1 || divider.getStatus() == 1) {
                helper.setGone(R.id.space_1, false)
                        .setGone(R.id.space_3, false);
                if (divider.getStatus() == 1) {
                    helper.setGone(R.id.iv_avatar, false)
                            .setGone(R.id.tv_offset_right, false);
                } else {
                    helper.setGone(R.id.iv_avatar, true)
                            .setGone(R.id.tv_offset_right, true);
                }
            } else {
                helper.setGone(R.id.space_1, true)
                        .setGone(R.id.space_3, true)
                        .setGone(R.id.iv_avatar, true)
                        .setGone(R.id.tv_offset_right, true);
            }
            helper.setText(R.id.tv_offset_right, Html.fromHtml(String.format("还差 <strong><big>%s</big></strong> 人", divider.getPeopleOffset())));
        }
        // 头部 尾部虚线
        helper.setGone(R.id.view_line_done_top, false)
                .setGone(R.id.view_line_done_down, false)
                .setGone(R.id.view_line_undone_top, false)
                .setGone(R.id.view_line_undone_down, false);
        if (status == 0) {
            helper.setGone(R.id.view_line_undone_down, true)
                    .setGone(R.id.view_line_undone_top, true);
        } else if (status == 1) {
            helper.setGone(R.id.view_line_undone_top, true)
                    .setGone(R.id.view_line_done_down, true);
        } else {
            helper.setGone(R.id.view_line_done_down, true)
                    .setGone(R.id.view_line_done_top, true);
        }

        // The first data row drops its top lines and the last drops its bottom lines. With a
        // single item only the first branch matches, so its bottom lines stay.
        if (helper.getAdapterPosition() == getHeaderLayoutCount()) {
            helper.setGone(R.id.view_line_done_top, true)
                    .setGone(R.id.view_line_undone_top, true);
        } else if (helper.getAdapterPosition() == getItemCount() - getFooterLayoutCount() - 1) {
            helper.setGone(R.id.view_line_done_down, true)
                    .setGone(R.id.view_line_undone_down, true);
        }
    }
}

/*
 * Holds the data for an invite page: the inviter's nickname, a tip text, the people invited, the
 * reward stages and a list of extra reward entries. InviteListBean is a plain holder. The two
 * stage types implement MultiItemEntity from the imported adapter library, so a list adapter can
 * ask each item for its view type. InviteStageListBean always answers 0, while ExpansionListBean
 * answers whatever was stored through setItemType, which starts at 0. Every other member is a
 * plain getter or setter, and each list stays null until it is set.
 */
package com.drasatro.duck.data.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 邀请列表
 */

public class InviteInfo {

    /**
     * 邀请人昵称
     */
    private String             inviteNickname;
    /**
     * 邀请列表
     */
    private List<InviteListBean> inviteList;

    /**
     * 邀请阶段
     */
    private List<InviteStageListBean> inviteStageList;

    /**
     * Holds ExpansionListBean entries, whose view type is stored on each item, unlike the stage
     * list above.
     */
    private List<ExpansionListBean> expansionList;

    /**
     * 提示语
     */
    private String         tipContent;

    public String getInviteNickname() {
        return inviteNickname;
    }

    public void setInviteNickname(String inviteNickname) {
        this.inviteNickname = inviteNickname;
    }

    public String getTipContent() {
        return tipContent;
    }

    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }

    public List<InviteListBean> getInviteList() {
        return inviteList;
    }

    public void setInviteList(List<InviteListBean> inviteList) {
        this.inviteList = inviteList;
    }

    public List<InviteStageListBean> getInviteStageList() {
        return inviteStageList;
    }

    public void setInviteStageList(List<InviteStageListBean> inviteStageList) {
        this.inviteStageList = inviteStageList;
    }

    public List<ExpansionListBean> getExpansionList() {
        return expansionList;
    }

    public void setExpansionList(List<ExpansionListBean> expansionList) {
        this.expansionList = expansionList;
    }

    /**
     * One invited person as shown in the list, with avatar, nickname, invite date and VIP state;
     * the dates are kept as unparsed strings.
     */
    public static class InviteListBean {

        private String avatarUrl;
        private String inviteDate;
        private String nickname;
        /**
         * The VIP fields are plain ints and a string, read as 0 or null until the data sets them.
         */
        private int vipId;
        private String vipEndDate;
        /**
         * Int flag, not a boolean, so callers compare its value themselves.
         */
        private int isForeverVip;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getVipId() {
            return vipId;
        }

        public void setVipId(int vipId) {
            this.vipId = vipId;
        }

        public String getVipEndDate() {
            return vipEndDate;
        }

        public void setVipEndDate(String vipEndDate) {
            this.vipEndDate = vipEndDate;
        }

        public String getInviteDate() {
            return inviteDate;
        }

        public void setInviteDate(String inviteDate) {
            this.inviteDate = inviteDate;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public int getIsForeverVip() {
            return isForeverVip;
        }

        public void setIsForeverVip(int isForeverVip) {
            this.isForeverVip = isForeverVip;
        }
    }

    /**
     * One invite reward stage; every instance reports view type 0, so an adapter keyed on view
     * type shows all stages with one layout.
     */
    public static class InviteStageListBean  implements MultiItemEntity{

        private int vipAbout;
        private String createDate;
        private int type;
        /**
         * Plain counter that reads 0 until set; this class neither derives nor checks it.
         */
        private int count;
        private int id;
        private int stage;
        private String stageTip;
        private int stagePeople;
        private int status;
        /**
         * The only boolean in this class; it is false until setAnim(true) is called and is not
         * changed by any other method here.
         */
        private boolean anim;

        /**
         * Reads 0 until set, and nothing in this class derives it from stagePeople or stage.
         */
        private int peopleOffset;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStage() {
            return stage;
        }

        public void setStage(int stage) {
            this.stage = stage;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getVipAbout() {
            return vipAbout;
        }

        public void setVipAbout(int vipAbout) {
            this.vipAbout = vipAbout;
        }

        public String getStageTip() {
            return stageTip;
        }

        public void setStageTip(String stageTip) {
            this.stageTip = stageTip;
        }

        public int getStagePeople() {
            return stagePeople;
        }

        public void setStagePeople(int stagePeople) {
            this.stagePeople = stagePeople;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPeopleOffset() {
            return peopleOffset;
        }

        public void setPeopleOffset(int peopleOffset) {
            this.peopleOffset = peopleOffset;
        }

        public boolean isAnim() {
            return anim;
        }

        public void setAnim(boolean anim) {
            this.anim = anim;
        }

        @Override
        public int getItemType() {
            // Fixed at 0, whatever the type, stage or status of the item.
            return 0;
        }
    }

    /**
     * Extra reward entry; unlike InviteStageListBean, its view type is a stored field, so one list
     * can mix layouts.
     */
    public static class ExpansionListBean implements MultiItemEntity {

        private int    id;
        private int    invitationStage;
        private String stageTip;
        private int    status;
        private int    vipAbout;
        private int    type;
        private int    isForeverVip;//是否永久，默认0(否)，1(是)
        private int    count; //天数
        private String updateDate;
        private String createDate;
        /**
         * Backing value for getItemType; it starts at 0, the same value InviteStageListBean always
         * reports.
         */
        private int    itemType;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getInvitationStage() {
            return invitationStage;
        }

        public void setInvitationStage(int invitationStage) {
            this.invitationStage = invitationStage;
        }

        public String getStageTip() {
            return stageTip;
        }

        public void setStageTip(String stageTip) {
            this.stageTip = stageTip;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getVipAbout() {
            return vipAbout;
        }

        public void setVipAbout(int vipAbout) {
            this.vipAbout = vipAbout;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getIsForeverVip() {
            return isForeverVip;
        }

        public void setIsForeverVip(int isForeverVip) {
            this.isForeverVip = isForeverVip;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        /**
         * Must be called before the item reaches an adapter if a view type other than 0 is needed,
         * since nothing else sets this field.
         */
        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        @Override
        public int getItemType() {
            // Returns the stored itemType rather than a constant, so each entry can choose its own
            // layout.
            return itemType;
        }
    }
}

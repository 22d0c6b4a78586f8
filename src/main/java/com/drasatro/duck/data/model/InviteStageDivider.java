package com.drasatro.duck.data.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The gap between two invite stages in the stage list (item type 1): how many more people the
 * next stage needs and how far progress has reached.
 */
public class InviteStageDivider implements MultiItemEntity {
    /** 0 reached, 1 progress stops inside this gap, 2 not reached */
    private int status;
    private int peopleOffset;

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

    @Override
    public int getItemType() {
        return 1;
    }
}

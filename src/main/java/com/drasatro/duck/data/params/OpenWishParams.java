/*
 * Same shape as the budget switch: one isOpenWish int, 0 until set and never checked.
 */
package com.drasatro.duck.data.params;

public class OpenWishParams extends VersionParams {
    /**
     * 是否开启心愿
     */
    private int isOpenWish;

    public int getIsOpenWish() {
        return isOpenWish;
    }

    public void setIsOpenWish(int isOpenWish) {
        this.isOpenWish = isOpenWish;
    }
}

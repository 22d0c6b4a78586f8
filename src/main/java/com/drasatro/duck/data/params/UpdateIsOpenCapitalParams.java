/*
 * Request parameters carrying an isOpenCapital flag as an int, plus the inherited version fields.
 */
package com.drasatro.duck.data.params;

public class UpdateIsOpenCapitalParams extends VersionParams {

    private int isOpenCapital;

    public int getIsOpenCapital() {
        return isOpenCapital;
    }

    public void setIsOpenCapital(int isOpenCapital) {
        this.isOpenCapital = isOpenCapital;
    }
}

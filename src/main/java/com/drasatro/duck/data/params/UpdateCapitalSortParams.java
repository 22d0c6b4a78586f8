/*
 * Request parameters carrying a capital sort value and the date it was updated, both as strings,
 * plus the inherited version fields.
 */
package com.drasatro.duck.data.params;

public class UpdateCapitalSortParams extends VersionParams {

    private String capitalSort;
    private String capitalSortUpdateDate;

    public String getCapitalSort() {
        return capitalSort;
    }

    public void setCapitalSort(String capitalSort) {
        this.capitalSort = capitalSort;
    }

    public String getCapitalSortUpdateDate() {
        return capitalSortUpdateDate;
    }

    public void setCapitalSortUpdateDate(String capitalSortUpdateDate) {
        this.capitalSortUpdateDate = capitalSortUpdateDate;
    }

}

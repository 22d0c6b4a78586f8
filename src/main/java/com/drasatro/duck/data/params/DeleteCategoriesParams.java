/*
 * Same single localIds string field as the book variant, here for categories, on top of
 * VersionParams.
 */
package com.drasatro.duck.data.params;

public class DeleteCategoriesParams extends VersionParams {

    private String localIds;

    public String getLocalIds() {
        return localIds;
    }

    public void setLocalIds(String localIds) {
        this.localIds = localIds;
    }
}

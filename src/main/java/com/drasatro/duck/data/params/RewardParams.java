/*
 * Request parameters carrying one expansion id on top of the inherited version fields.
 */
package com.drasatro.duck.data.params;

public class RewardParams extends VersionParams {

    private long expansionId;

    public long getExpansionId() {
        return expansionId;
    }

    public void setExpansionId(long expansionId) {
        this.expansionId = expansionId;
    }
}

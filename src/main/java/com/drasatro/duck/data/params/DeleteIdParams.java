/*
 * Names the row to delete by its local id, alongside the inherited VersionParams fields.
 */
package com.drasatro.duck.data.params;

public class DeleteIdParams extends VersionParams {
    private String localId;

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

}

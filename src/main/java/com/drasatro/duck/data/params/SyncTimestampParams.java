/*
 * Request parameters carrying two sync timestamps, a regular one and one for deletions, both held
 * as strings and sent alongside the inherited version fields.
 */
package com.drasatro.duck.data.params;

public class SyncTimestampParams extends VersionParams {

    private String syncTimestamp;
    private String delSyncTimestamp;

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public String getDelSyncTimestamp() {
        return delSyncTimestamp;
    }

    public void setDelSyncTimestamp(String delSyncTimestamp) {
        this.delSyncTimestamp = delSyncTimestamp;
    }
}

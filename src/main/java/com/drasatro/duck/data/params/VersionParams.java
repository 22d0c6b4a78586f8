/*
 * Base class for every parameter object here; its constructor stamps each request with a default
 * version number and version GUID, which setters can override.
 */
package com.drasatro.duck.data.params;

public class VersionParams {
    private String versionNum;
    private String versionGuid;

    public VersionParams() {
        this.versionNum = "4.0.2";
        this.versionGuid = "861D946EB49228CBF4CFB7F15C9D38C3";
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    /**
     * Has no matching getter, so the GUID can be replaced but not read back through this class.
     */
    public void setVersionGuid(String versionGuid) {
        this.versionGuid = versionGuid;
    }
}

package com.drasatro.duck.data.model;

/**
 * Answer of SysSetting version check: the newest version and what it brings.
 */
public class VersionCheck {
    /** 最新版本号 */
    private String versionNum;
    /** 更新说明 */
    private String content;

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}

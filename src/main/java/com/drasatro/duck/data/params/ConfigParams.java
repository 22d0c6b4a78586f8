/*
 * Carries a store name, a platform code and five strings (at, hash, md5, sha1, sign) on top of
 * VersionParams. It only holds these values; it computes and checks none of them.
 */
package com.drasatro.duck.data.params;

/**
 * Reads or writes the install's configuration; the signature fields are sent only on a write.
 */
public class ConfigParams extends VersionParams {
    private String appStore;
    /** 2 for Android */
    private int platform;
    private String at;
    private String hash;
    /**
     * Held as strings; no hashing happens in this class.
     */
    private String md5;
    private String sha1;
    private String sign;

    public String getAppStore() {
        return appStore;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    /**
     * An unset platform stays 0, not the Android value 2, because int fields default to zero.
     */
    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}

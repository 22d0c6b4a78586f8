/*
 * Holds one account profile as a flat bean with no explicit constructor: fields start at null or 0
 * and are filled through setters. Most accessors pass values through unchanged, but a few getters
 * substitute defaults for missing values. The many int fields hold flags and counts as plain
 * numbers, so callers decide what each value means. getMD5Guid derives a six-character code from
 * the guid through the MD5 helper class.
 */
package com.drasatro.duck.data.model;

import android.text.TextUtils;

import com.drasatro.duck.util.MD5;

public class User {

    /**
     * May be null; the getter hides that, but getMD5Guid reads this field directly.
     */
    private String guid;
    private String nickname;
    private String avatarUrl;
    private int vipId;
    private int registerPlatform;
    private int skinBeanLimitCount;
    /**
     * This and gesturePwd are stored and returned by their accessors without any change in this
     * class.
     */
    private String privacyPwd;
    private String gesturePwd;
    private int isTouchId;
    /**
     * Dates in this class are Strings, not date types; nothing here parses them or checks their
     * format.
     */
    private String createDate;
    private int points;
    private String email;
    private String phone;
    private String wxUnionId;
    private String qqOpenId;
    private String ip;
    private String lastUseDate;
    /**
     * Flags such as isVip, isNewUser and isBan are ints, not booleans; this class never checks
     * their values, and an unset one reads as 0.
     */
    private int isVip;
    private int isNewUser;
    private String vipEndDate;
    private int enclosureLimitCount;

    /**
     * Kept separate from enclosureLimitCount; the underscore in the name carries into
     * getEnclosureLimitCount_vip and setEnclosureLimitCount_vip, which callers must use with the
     * underscore.
     */
    private int enclosureLimitCount_vip;
    private int isBan;
    private int vipType;
    /**
     * This and iconDomain are returned as stored and may be null; no URL is built from them in
     * this class.
     */
    private String imageDomain;
    private String iconDomain;
    private int useDays;
    private int isChangeLogin;
    private int bookLimitCount;
    private int categoryLimitCount;
    private int billLimitCount;
    private int isRegisterUser;
    private int capitalAccountLimitCount;
    /**
     * The getter turns null into an empty string, while capitalSortUpdateDate below gets no such
     * default.
     */
    private String capitalSort;
    private int isOpenCapital;
    private String capitalSortUpdateDate;
    private String appQQGroup;
    private int isShareForAddBillCount;
    private int isOpenBudget;
    private String inviteCode;
    /**
     * A single String; this class does not split it or interpret any structure inside it.
     */
    private String vipFunction;
    private int mediaLimitCount;
    //    版本更新信息
    private String versionUpdateInfo;
    private int isOpenAnnualReport;
    private int isOpenSecondary;
    private int isOpenWish;
    /**
     * Unlike tagLimitCount right after it, this limit has no fallback, so 0 comes back as 0.
     */
    private int planLimitCount;
    private int tagLimitCount;
    /**
     * Held as raw text; nothing in this class parses it, so a malformed value only shows up where
     * it is read.
     */
    private String activityInfoJson;
    private int medalCount;

    /**
     * Never returns null: a null guid becomes an empty string, and an empty guid is returned as it
     * is.
     */
    public String getGuid() {
        return guid == null ? "" : guid;
    }

    /**
     * Accepts null; getGuid then yields an empty string and getMD5Guid yields an empty code.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getVipId() {
        return vipId;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public int getRegisterPlatform() {
        return registerPlatform;
    }

    public void setRegisterPlatform(int registerPlatform) {
        this.registerPlatform = registerPlatform;
    }

    public int getSkinBeanLimitCount() {
        return skinBeanLimitCount;
    }

    public void setSkinBeanLimitCount(int skinBeanLimitCount) {
        this.skinBeanLimitCount = skinBeanLimitCount;
    }

    public String getPrivacyPwd() {
        return privacyPwd;
    }

    public void setPrivacyPwd(String privacyPwd) {
        this.privacyPwd = privacyPwd;
    }

    public String getGesturePwd() {
        return gesturePwd;
    }

    public void setGesturePwd(String gesturePwd) {
        this.gesturePwd = gesturePwd;
    }

    public int getIsTouchId() {
        return isTouchId;
    }

    public void setIsTouchId(int isTouchId) {
        this.isTouchId = isTouchId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWxUnionId() {
        return wxUnionId;
    }

    public void setWxUnionId(String wxUnionId) {
        this.wxUnionId = wxUnionId;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLastUseDate() {
        return lastUseDate;
    }

    public void setLastUseDate(String lastUseDate) {
        this.lastUseDate = lastUseDate;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getVipEndDate() {
        return vipEndDate;
    }

    public void setVipEndDate(String vipEndDate) {
        this.vipEndDate = vipEndDate;
    }

    public int getEnclosureLimitCount() {
        return enclosureLimitCount;
    }

    public void setEnclosureLimitCount(int enclosureLimitCount) {
        this.enclosureLimitCount = enclosureLimitCount;
    }

    public int getEnclosureLimitCount_vip() {
        return enclosureLimitCount_vip;
    }

    public void setEnclosureLimitCount_vip(int enclosureLimitCount_vip) {
        this.enclosureLimitCount_vip = enclosureLimitCount_vip;
    }

    public int getIsBan() {
        return isBan;
    }

    public void setIsBan(int isBan) {
        this.isBan = isBan;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getImageDomain() {
        return imageDomain;
    }

    public void setImageDomain(String imageDomain) {
        this.imageDomain = imageDomain;
    }

    public String getIconDomain() {
        return iconDomain;
    }

    public void setIconDomain(String iconDomain) {
        this.iconDomain = iconDomain;
    }

    public int getUseDays() {
        return useDays;
    }

    public void setUseDays(int useDays) {
        this.useDays = useDays;
    }

    public int getIsChangeLogin() {
        return isChangeLogin;
    }

    public void setIsChangeLogin(int isChangeLogin) {
        this.isChangeLogin = isChangeLogin;
    }

    public int getBookLimitCount() {
        return bookLimitCount;
    }

    public void setBookLimitCount(int bookLimitCount) {
        this.bookLimitCount = bookLimitCount;
    }

    public int getCategoryLimitCount() {
        return categoryLimitCount;
    }

    public void setCategoryLimitCount(int categoryLimitCount) {
        this.categoryLimitCount = categoryLimitCount;
    }

    public int getBillLimitCount() {
        return billLimitCount;
    }

    public void setBillLimitCount(int billLimitCount) {
        this.billLimitCount = billLimitCount;
    }

    public int getIsRegisterUser() {
        return isRegisterUser;
    }

    public void setIsRegisterUser(int isRegisterUser) {
        this.isRegisterUser = isRegisterUser;
    }

    public int getCapitalAccountLimitCount() {
        return capitalAccountLimitCount;
    }

    public void setCapitalAccountLimitCount(int capitalAccountLimitCount) {
        this.capitalAccountLimitCount = capitalAccountLimitCount;
    }

    /**
     * Uses the same null-to-empty rule as getGuid, so callers can compare or split the result
     * without a null check.
     */
    public String getCapitalSort() {
        return capitalSort == null ? "" : capitalSort;
    }

    public void setCapitalSort(String capitalSort) {
        this.capitalSort = capitalSort;
    }

    public int getIsOpenCapital() {
        return isOpenCapital;
    }

    public void setIsOpenCapital(int isOpenCapital) {
        this.isOpenCapital = isOpenCapital;
    }

    public String getCapitalSortUpdateDate() {
        return capitalSortUpdateDate;
    }

    public void setCapitalSortUpdateDate(String capitalSortUpdateDate) {
        this.capitalSortUpdateDate = capitalSortUpdateDate;
    }

    public String getAppQQGroup() {
        return appQQGroup;
    }

    public void setAppQQGroup(String appQQGroup) {
        this.appQQGroup = appQQGroup;
    }

    public int getIsShareForAddBillCount() {
        return isShareForAddBillCount;
    }

    public void setIsShareForAddBillCount(int isShareForAddBillCount) {
        this.isShareForAddBillCount = isShareForAddBillCount;
    }

    public int getIsOpenBudget() {
        return isOpenBudget;
    }

    public void setIsOpenBudget(int isOpenBudget) {
        this.isOpenBudget = isOpenBudget;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getVipFunction() {
        return vipFunction;
    }

    public void setVipFunction(String vipFunction) {
        this.vipFunction = vipFunction;
    }

    public int getMediaLimitCount() {
        return mediaLimitCount;
    }

    public void setMediaLimitCount(int mediaLimitCount) {
        this.mediaLimitCount = mediaLimitCount;
    }

    public String getVersionUpdateInfo() {
        return versionUpdateInfo;
    }

    public void setVersionUpdateInfo(String versionUpdateInfo) {
        this.versionUpdateInfo = versionUpdateInfo;
    }

    public int getIsOpenAnnualReport() {
        return isOpenAnnualReport;
    }

    public void setIsOpenAnnualReport(int isOpenAnnualReport) {
        this.isOpenAnnualReport = isOpenAnnualReport;
    }

    public int getIsOpenSecondary() {
        return isOpenSecondary;
    }

    public void setIsOpenSecondary(int isOpenSecondary) {
        this.isOpenSecondary = isOpenSecondary;
    }

    public int getIsOpenWish() {
        return isOpenWish;
    }

    public void setIsOpenWish(int isOpenWish) {
        this.isOpenWish = isOpenWish;
    }

    public int getPlanLimitCount() {
        return planLimitCount;
    }

    public void setPlanLimitCount(int planLimitCount) {
        this.planLimitCount = planLimitCount;
    }

    // 0 means not set; fall back to 200
    public int getTagLimitCount() {
        // Only an exact zero is replaced: a stored 50 returns 50, and a negative value passes
        // through unchanged.
        return tagLimitCount == 0 ? 200 : tagLimitCount;
    }

    public void setTagLimitCount(int tagLimitCount) {
        this.tagLimitCount = tagLimitCount;
    }

    public String getActivityInfoJson() {
        return activityInfoJson;
    }

    public void setActivityInfoJson(String activityInfoJson) {
        this.activityInfoJson = activityInfoJson;
    }

    public int getMedalCount() {
        return medalCount;
    }

    public void setMedalCount(int medalCount) {
        this.medalCount = medalCount;
    }

    /**
     * Returns an empty string when guid is null or empty, as TextUtils.isEmpty decides. Otherwise
     * it returns the first six characters of what MD5.get32MD5Str gives for the guid. That string
     * must have at least six characters, or substring throws StringIndexOutOfBoundsException.
     */
    public String getMD5Guid() {
        if (!TextUtils.isEmpty(guid)) {
            return MD5.get32MD5Str(guid).substring(0, 6);
        }
        return "";
    }


}

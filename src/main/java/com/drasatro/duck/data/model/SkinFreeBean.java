/*
 * Holds a time-limited free copy of a skin: it links to the source skin by skinBeanId and
 * skinBeanType, repeats its look (night mode, card colour, background, colours) and adds an expiry
 * date. Unlike SkinBean, sort and isEnable are Strings here. It is Parcelable, and the Parcel
 * constructor must read the fourteen values in the order writeToParcel writes them. Debug rows
 * come from SkinFreeFreeDBHelper.INSTANCE.queryByUser(), and every field's debug column is
 * annotated with order 1.
 */
package com.drasatro.duck.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.duck.data.params.VersionParams;
import com.drasatro.duck.helper.db.SkinFreeFreeDBHelper;

import java.util.List;

@DebugTable(titleName = "限免皮肤")
public class SkinFreeBean extends VersionParams implements Parcelable, Cloneable,IDebugMethod<SkinFreeBean> {

    @DebugCell(name = "ID", order = 1)
    private String localId;
    /**
     * Together with skinBeanType, identifies the skin this free entry was made from.
     */
    @DebugCell(name = "皮肤ID", order = 1)
    private String skinBeanId;
    @DebugCell(name = "皮肤类型", order = 1)
    private int skinBeanType;
    @DebugCell(name = "用户ID", order = 1)
    private String userGuid;
    @DebugCell(name = "皮肤名字", order = 1)
    private String name;
    /**
     * Kept as a String, unlike the long sort in SkinBean, so values compare as text unless they
     * are converted.
     */
    @DebugCell(name = "排序", order = 1)
    private String sort;
    @DebugCell(name = "夜间模式", order = 1)
    private int nightMode;
    @DebugCell(name = "卡片颜色", order = 1)
    private String cardColor;

    @DebugCell(name = "背景类型", order = 1)
    private int bgType;
    @DebugCell(name = "背景值", order = 1)
    private String bgValue;

    @DebugCell(name = "颜色值", order = 1)
    private String colors;
    /**
     * String-typed here, while SkinBean stores the same idea as an int.
     */
    @DebugCell(name = "是否可用", order = 1)
    private String isEnable;
    /**
     * Expiry of the free period, stored as a String.
     */
    @DebugCell(name = "过期时间", order = 1)
    private String expireDate;
    @DebugCell(name = "同步时间戳", order = 1)
    private String syncTimestamp;

    /**
     * Argument order matches the order used by the Parcel constructor and writeToParcel.
     */
    public SkinFreeBean(String localId, String skinBeanId, int skinBeanType, String userGuid, String name, String sort, int nightMode, String cardColor, int bgType, String bgValue, String colors, String isEnable, String expireDate, String syncTimestamp) {
        this.localId = localId;
        this.skinBeanId = skinBeanId;
        this.skinBeanType = skinBeanType;
        this.userGuid = userGuid;
        this.name = name;
        this.sort = sort;
        this.nightMode = nightMode;
        this.cardColor = cardColor;
        this.bgType = bgType;
        this.bgValue = bgValue;
        this.colors = colors;
        this.isEnable = isEnable;
        this.expireDate = expireDate;
        this.syncTimestamp = syncTimestamp;
    }

    public SkinFreeBean() {
    }

    /**
     * Reads the values in the same order writeToParcel writes them; sort and isEnable are read as
     * strings.
     */
    protected SkinFreeBean(Parcel in) {
        localId = in.readString();
        skinBeanId = in.readString();
        skinBeanType = in.readInt();
        userGuid = in.readString();
        name = in.readString();
        sort = in.readString();
        nightMode = in.readInt();
        cardColor = in.readString();
        bgType = in.readInt();
        bgValue = in.readString();
        colors = in.readString();
        isEnable = in.readString();
        expireDate = in.readString();
        syncTimestamp = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localId);
        dest.writeString(skinBeanId);
        dest.writeInt(skinBeanType);
        dest.writeString(userGuid);
        dest.writeString(name);
        dest.writeString(sort);
        dest.writeInt(nightMode);
        dest.writeString(cardColor);
        dest.writeInt(bgType);
        dest.writeString(bgValue);
        dest.writeString(colors);
        dest.writeString(isEnable);
        dest.writeString(expireDate);
        dest.writeString(syncTimestamp);
    }

    public static final Creator<SkinFreeBean> CREATOR = new Creator<SkinFreeBean>() {
        @Override
        public SkinFreeBean createFromParcel(Parcel in) {
            return new SkinFreeBean(in);
        }

        @Override
        public SkinFreeBean[] newArray(int size) {
            return new SkinFreeBean[size];
        }
    };

    /**
     * Delegates to the singleton helper's per-user query for the debug table rows.
     */
    @Override
    public List<SkinFreeBean> getDebugData() {
        return SkinFreeFreeDBHelper.INSTANCE.queryByUser();
    }

    /**
     * Copies the object through super.clone, so the copy shares the same String references; unlike
     * SkinBean, a refused copy raises AssertionError instead of returning null.
     */
    @Override
    public SkinFreeBean clone() {
        try {
            return (SkinFreeBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    @Override
    public void updateData(SkinFreeBean skinFreeBean) {

    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getSkinBeanId() {
        return skinBeanId;
    }

    public void setSkinBeanId(String skinBeanId) {
        this.skinBeanId = skinBeanId;
    }

    public int getSkinBeanType() {
        return skinBeanType;
    }

    public void setSkinBeanType(int skinBeanType) {
        this.skinBeanType = skinBeanType;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getNightMode() {
        return nightMode;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }

    public String getCardColor() {
        return cardColor;
    }

    public void setCardColor(String cardColor) {
        this.cardColor = cardColor;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public String getBgValue() {
        return bgValue;
    }

    public void setBgValue(String bgValue) {
        this.bgValue = bgValue;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public String getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }
}

/*
 * Holds one skin's settings: name, night mode, flag bits, card colour, background type and value,
 * colour string, group, free-request value, enable state and share code. It moves between Android
 * components as a Parcelable, where the constructor taking a Parcel must read values in exactly
 * the order writeToParcel writes them. Equality and hashing look at a fixed subset of nine fields,
 * so two skins can be equal while differing in night mode, group or share code. For the debug
 * table, rows come from the greenDAO SkinBeanDao, sorted by sort, and the DebugCell annotations
 * set the column titles and positions.
 */
package com.drasatro.duck.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.duck.App;
import com.drasatro.duck.data.greendao.SkinBeanDao;
import com.drasatro.duck.data.params.VersionParams;
import com.drasatro.duck.helper.BaseDBHelper;

import java.util.List;
import java.util.Objects;

@DebugTable(titleName = "皮肤")
public class SkinBean extends VersionParams implements Parcelable, Cloneable,IDebugMethod<SkinBean> {

    /**
     * Key of the skin; it takes part in equals and hashCode.
     */
    @DebugCell(name = "ID", order = 1)
    private String localId;
    /**
     * Owning user's guid; getDebugData treats a null or empty value as shared and lists it for
     * every user.
     */
    @DebugCell(name = "guid", order = 8, maxLength = 6)
    private String userGuid;
    /**
     * Ordering key; getDebugData sorts ascending on it, so a skin with sort 2 is listed before one
     * with sort 10.
     */
    @DebugCell(name = "排序", order = 9, width = 100)
    private long sort;
    @DebugCell(name = "名称", order = 4)
    private String name;
    /**
     * The value 1 applies only to the no-argument constructor; the full constructor and the Parcel
     * constructor overwrite it.
     */
    @DebugCell(name = "夜间模式", order = 2)
    private int nightMode = 1;

    /**
     * Bit flags combined in the flags field: a flags value of 3 has both FLAG_IS_VIP (1) and
     * FLAG_IS_FREE (2) set.
     */
    public static final int FLAG_IS_VIP = 1;
    public static final int FLAG_IS_FREE = 1 << 1;
    @DebugCell(name = "flags", order = 4)
    private int flags;

    @DebugCell(name = "卡片颜色",order = 3)
    private String cardColor;

    /**
     * Allowed values for bgType, which says how bgValue is read.
     */
    public static final int BG_TYPE_NONE = 0;
    /**
     * BG_TYPE_DUCK and BG_TYPE_DEFAULT share the value 1, so a stored 1 matches a comparison
     * against either one.
     */
    public static final int BG_TYPE_DUCK = 1;
    public static final int BG_TYPE_DEFAULT = 1;
    public static final int BG_TYPE_COLOR = 2;
    public static final int BG_TYPE_IMAGE = 3;
    public static final int BG_TYPE_GRADIENT = 4;
    @DebugCell(name = "背景类型", order = 4)
    private int bgType;
    @DebugCell(name = "背景值", order = 5)
    private String bgValue;


    @DebugCell(name = "颜色", order = 6)
    private String colors;
    /**
     * Not annotated for the debug table and not part of equals, hashCode or toString.
     */
    private String syncTimestamp;
    @DebugCell(name = "分组", order = 8)
    private String groupName;
    @DebugCell(name = "限免", order = 9)
    private String freeRequest;
    private String createDate;
    @DebugCell(name = "可用", order = 7)
    private int isEnable;

    @DebugCell(name = "分享码",order = 7)
    private String shareCode;
    /**
     * Arguments list flags before nightMode, which is also the order the Parcel code uses, not the
     * order the fields are declared in.
     */
    public SkinBean(String localId, String userGuid, long sort, String name, int flags, int nightMode, String cardColor, int bgType, String bgValue, String colors, String syncTimestamp, String groupName, String freeRequest, String createDate, int isEnable,String shareCode) {
        this.localId = localId;
        this.userGuid = userGuid;
        this.sort = sort;
        this.name = name;
        this.flags = flags;
        this.nightMode = nightMode;
        this.cardColor = cardColor;
        this.bgType = bgType;
        this.bgValue = bgValue;
        this.colors = colors;
        this.syncTimestamp = syncTimestamp;
        this.groupName = groupName;
        this.freeRequest = freeRequest;
        this.createDate = createDate;
        this.isEnable = isEnable;
        this.shareCode = shareCode;
    }

    public SkinBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNightMode() {
        return nightMode;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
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

    public String getCardColor() {
        return cardColor;
    }

    public void setCardColor(String cardColor) {
        this.cardColor = cardColor;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFreeRequest() {
        return freeRequest;
    }

    public void setFreeRequest(String freeRequest) {
        this.freeRequest = freeRequest;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * Accepts subclasses through instanceof and compares only sort, cardColor, localId, userGuid,
     * name, bgType, flags, bgValue and colors; nightMode, syncTimestamp, groupName, freeRequest,
     * createDate, isEnable and shareCode are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SkinBean)) return false;
        SkinBean skinBean = (SkinBean) o;
        return sort == skinBean.sort && Objects.equals(skinBean.cardColor, cardColor) && Objects.equals(localId, skinBean.localId) && Objects.equals(userGuid, skinBean.userGuid) && Objects.equals(name, skinBean.name) && Objects.equals(bgType, skinBean.bgType) && Objects.equals(flags, skinBean.flags) && Objects.equals(bgValue, skinBean.bgValue) && Objects.equals(colors, skinBean.colors);
    }

    /**
     * Hashes the same nine fields that equals compares, so equal skins always produce the same
     * hash; a field added to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(localId, userGuid, sort, name, cardColor, flags, bgType, bgValue, colors);
    }

    @Override
    public String toString() {
        // Leaves out syncTimestamp, groupName, freeRequest, createDate, isEnable and shareCode.
        return "SkinBean{" +
                "localId='" + localId + '\'' +
                ", userGuid='" + userGuid + '\'' +
                ", sort=" + sort +
                ", name='" + name + '\'' +
                ", nightMode=" + nightMode +
                ", cardColor=" + cardColor +
                ", bgType=" + bgType +
                ", flags=" + flags +
                ", bgValue='" + bgValue + '\'' +
                ", colors='" + colors + '\'' +
                '}';
    }

    /**
     * Copies the object through super.clone, so the copy shares the same String references; it
     * returns null instead of throwing if the copy is refused.
     */
    @Override
    public SkinBean clone() {
        try {
            return (SkinBean) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Reads the sixteen values in the exact order writeToParcel writes them, with sort read as a
     * long; changing either side alone shifts every later field.
     */
    protected SkinBean(Parcel in) {
        localId = in.readString();
        userGuid = in.readString();
        sort = in.readLong();
        name = in.readString();
        flags = in.readInt();
        nightMode = in.readInt();
        cardColor = in.readString();
        bgType = in.readInt();
        bgValue = in.readString();
        colors = in.readString();
        syncTimestamp = in.readString();
        groupName = in.readString();
        freeRequest = in.readString();
        createDate = in.readString();
        isEnable = in.readInt();
        shareCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localId);
        dest.writeString(userGuid);
        dest.writeLong(sort);
        dest.writeString(name);
        // The parameter named flags hides the field, so this.flags is needed to write the skin's
        // own flags rather than the parcel write flags.
        dest.writeInt(this.flags);
        dest.writeInt(nightMode);
        dest.writeString(cardColor);
        dest.writeInt(bgType);
        dest.writeString(bgValue);
        dest.writeString(colors);
        dest.writeString(syncTimestamp);
        dest.writeString(groupName);
        dest.writeString(freeRequest);
        dest.writeString(createDate);
        dest.writeInt(isEnable);
        dest.writeString(shareCode);
    }

    /**
     * Used by the Parcelable machinery to rebuild SkinBean objects and arrays from a Parcel.
     */
    public static final Creator<SkinBean> CREATOR = new Creator<SkinBean>() {
        @Override
        public SkinBean createFromParcel(Parcel in) {
            return new SkinBean(in);
        }

        @Override
        public SkinBean[] newArray(int size) {
            return new SkinBean[size];
        }
    };

    @Override
    public void updateData(SkinBean skinBean) {

    }

    /**
     * Lists skins owned by the current user together with those whose userGuid is null or empty,
     * ordered ascending by sort.
     */
    @Override
    public List<SkinBean> getDebugData() {
        return App.getSkinBeanDao().queryBuilder().whereOr(SkinBeanDao.Properties.UserGuid.eq(BaseDBHelper.getUser().getGuid()),
                SkinBeanDao.Properties.UserGuid.isNull(), SkinBeanDao.Properties.UserGuid.eq("")
                ).orderAsc(SkinBeanDao.Properties.Sort).list();
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
}

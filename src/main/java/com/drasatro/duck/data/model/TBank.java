/*
 * Describes a bank with a name, an icon id, a pinyin spelling, a sort order and enable and common
 * markers. It serves as one item in a multi-type list adapter through getItemType, and it is
 * Serializable with a fixed serialVersionUID. Equality and hashing rest on id alone. getTIcon
 * looks up the icon on each call, and getDebugData fills the debug table from TBankDBHelper.
 */
package com.drasatro.duck.data.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.duck.helper.TBankDBHelper;
import com.drasatro.duck.helper.TIconDBHelper;

import java.io.Serializable;
import java.util.List;

@DebugTable(titleName = "TBank")
public class TBank implements MultiItemEntity, Serializable,IDebugMethod<TBank> {

    /**
     * A fixed value keeps serialized TBank objects readable after the class changes.
     */
    private static final long serialVersionUID = 2532757258141636207L;

    /**
     * Nullable key; equals and hashCode depend only on it.
     */
    @DebugCell(name = "ID",order = 1)
    private Long id;

    @DebugCell(name = "名字",order = 2)
    private String name;

    /**
     * Passed to TIconDBHelper.queryTIcon by getTIcon.
     */
    @DebugCell(name = "图标ID",order = 3)
    private long iconId;

    /**
     * createDate and syncTimestamp have no DebugCell, so they do not appear as debug columns.
     */
    private String createDate;
    private String syncTimestamp;
    @DebugCell(name = "启用",order = 5)
    private int isEnable;

    @DebugCell(name = "拼音",order = 3, width = 140)
    private String pinYin;
    @DebugCell(name = "排序",order = 7)
    private int sort;
    @DebugCell(name = "常用",order = 4)
    private int isCommon;

    public TBank(Long id, String name, long iconId, String createDate, String syncTimestamp, int isEnable, String pinYin, int sort, int isCommon) {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
        this.createDate = createDate;
        this.syncTimestamp = syncTimestamp;
        this.isEnable = isEnable;
        this.pinYin = pinYin;
        this.sort = sort;
        this.isCommon = isCommon;
    }

    public TBank() {
    }


    /**
     * Every TBank reports item type 1 to the multi-item adapter.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getIconId() {
        return iconId;
    }

    public void setIconId(long iconId) {
        this.iconId = iconId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIsCommon() {
        return isCommon;
    }

    public void setIsCommon(int isCommon) {
        this.isCommon = isCommon;
    }

    /**
     * Two banks are equal only when the other's id is non-null and equal to this id; two distinct
     * banks that both have a null id are unequal, and a bank is always equal to itself through the
     * identity check.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof TBank)
            return ((TBank)obj).getId() != null && ((TBank)obj).getId().equals(getId());
        return false;
    }

    /**
     * Uses 0 for a null id and the Long hash otherwise, consistent with equals on id.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Queries the icon through the helper on every call, with no cached copy, so it reflects the
     * current iconId.
     */
    public TIcon getTIcon() {
        return TIconDBHelper.queryTIcon(iconId);
    }

    @Override
    public void updateData(TBank tBank) {

    }

    /**
     * Supplies the debug table rows from TBankDBHelper.queryTBanks.
     */
    @Override
    public List<TBank> getDebugData() {
        return TBankDBHelper.queryTBanks();
    }
}

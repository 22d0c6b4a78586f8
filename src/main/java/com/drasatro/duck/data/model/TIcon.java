/*
 * Holds one icon row, with @DebugCell labels on nine fields and none on bankId. It implements the
 * generic IDebugMethod<TIcon>, so getDebugData returns List<TIcon> and updateData receives a TIcon
 * rather than an Object. The constructor fills every field except bankId, which stays 0 until
 * setBankId runs. Equality compares the unboxed ids, and hashing uses the Long id; toHtmlString
 * shows only the id, without a name.
 */
package com.drasatro.duck.data.model;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.developer.model.IPrintHtml;
import com.drasatro.duck.App;

import java.util.List;

@DebugTable(titleName = "TIcon")
public class TIcon implements IPrintHtml, IDebugMethod<TIcon> {

    private static final String TAG = "TIcon";
    @DebugCell(name = "ID", order = 1)
    private Long id;
    @DebugCell(name = "类型名", order = 2)
    private String typeName;
    @DebugCell(name = "图片", order = 3, maxLength = 10, width = 80)
    private String iconUrl;
    @DebugCell(name = "创建时间", order = 4, width = 100)
    private String createDate;

    @DebugCell(name = "类型", order = 5)
    private int type;
    @DebugCell(name = "颜色", order = 5)
    private String colorHex;
    @DebugCell(name = "启用", order = 6)
    private int isEnable;
    @DebugCell(name = "排序", order = 7)
    private int sort;
    @DebugCell(name = "时间戳", order = 7)
    private String syncTimestamp;
    /**
     * Not a constructor argument, so a newly built icon has bankId 0 until setBankId is called.
     */
    private long bankId;

    /**
     * The argument order differs from field declaration: isEnable, sort and syncTimestamp come
     * before type and colorHex. isEnable, sort and type are all int, so mixing up their positions
     * compiles but fills the wrong fields.
     */
    public TIcon(Long id, String typeName, String iconUrl, String createDate,
            int isEnable, int sort, String syncTimestamp, int type, String colorHex) {
        this.id = id;
        this.typeName = typeName;
        this.iconUrl = iconUrl;
        this.createDate = createDate;
        this.isEnable = isEnable;
        this.sort = sort;
        this.syncTimestamp = syncTimestamp;
        this.type = type;
        this.colorHex = colorHex;
    }

    public TIcon() {
    }


    public void setId(Long id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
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

    public String getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public long getBankId() {
        return bankId;
    }

    public void setBankId(long bankId) {
        this.bankId = bankId;
    }

    /**
     * Requires both ids to be non-null and compares their long values, so 3 held in two different
     * Long objects counts as equal; any null id makes the result false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TIcon) {
            TIcon otherIcon = (TIcon) obj;
            return getId() != null && otherIcon.getId() != null && getId().longValue() == otherIcon.getId().longValue();
        }
        return false;
    }

    /**
     * Hashes the id, or returns 0 when it is null, so icons that equals treats as the same land in
     * the same hash bucket.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public Long getId() {
        return id;
    }


    /**
     * For id 9, the white font tag wraps ID【 9, a tab and 】; no type name or URL is included.
     */
    @Override
    public String toHtmlString() {
        return "<font color=\"#FFFFFF\">（ ID【 " + id + "\t】</font>";
    }

    /**
     * Returns the icon rows loaded through App.getTIconDao(), regardless of which instance it is
     * called on.
     */
    @Override
    public List<TIcon> getDebugData() {
        return App.getTIconDao().loadAll();
    }

    @Override
    public void updateData(TIcon obj) {

    }
}

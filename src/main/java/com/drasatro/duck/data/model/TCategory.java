/*
 * Holds one category row for the same annotation-driven debug table as the other models in this
 * package: @DebugCell gives ten of its eleven fields a label and column order, and leaves out
 * syncTimestamp. Equality and hashing depend only on the nullable Long id, while iconId is a
 * primitive long that defaults to 0. getDebugData pulls the stored categories through
 * App.getTCategory(), and toHtmlString gives a white HTML line with the id and name. Unlike TBook,
 * it does not implement Serializable.
 */
package com.drasatro.duck.data.model;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.developer.model.IPrintHtml;
import com.drasatro.duck.App;

import java.util.List;

@DebugTable(titleName = "TCategory")
public class TCategory implements IPrintHtml, IDebugMethod {

    @DebugCell(name = "ID", order = 1)
    private Long id;
    @DebugCell(name = "名称", order = 2)
    private String name;
    @DebugCell(name = "颜色", order = 3)
    private String colorHex;
    /**
     * Primitive, so an unset icon id reads as 0 rather than null, unlike the boxed id above.
     */
    @DebugCell(name = "图标ID", order = 4)
    private long iconId;
    /**
     * The width of 30 is narrower than the 100 given to createDate below; order decides the column
     * position.
     */
    @DebugCell(name = "排序", order = 5, width = 30)
    private int sort;
    @DebugCell(name = "创建时间", order = 6, width = 100)
    private String createDate;

    /**
     * An integer code whose values this class does not interpret; the getter returns it unchanged,
     * and an unset value is 0.
     */
    @DebugCell(name = "属性", order = 7)
    private int attribute;
    //    账本模板ID
    @DebugCell(name = "账本模板ID", order = 8)
    private int formworkId;
    //    是否启用
    @DebugCell(name = "启用", order = 9)
    private int isEnable;
    //    默认选中
    @DebugCell(name = "默认选中", order = 10)
    private int isChoose;
    private String syncTimestamp;

    /**
     * Arguments follow field declaration order, with sort before createDate and syncTimestamp
     * last; sort, attribute, formworkId, isEnable and isChoose are all int, so a call that swaps
     * them compiles but fills the wrong fields.
     */
    public TCategory(Long id, String name, String colorHex, long iconId,
            int sort, String createDate, int attribute, int formworkId,
            int isEnable, int isChoose, String syncTimestamp) {
        this.id = id;
        this.name = name;
        this.colorHex = colorHex;
        this.iconId = iconId;
        this.sort = sort;
        this.createDate = createDate;
        this.attribute = attribute;
        this.formworkId = formworkId;
        this.isEnable = isEnable;
        this.isChoose = isChoose;
        this.syncTimestamp = syncTimestamp;
    }

    public TCategory() {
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

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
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

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public int getFormworkId() {
        return formworkId;
    }

    public void setFormworkId(int formworkId) {
        this.formworkId = formworkId;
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

    public int getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(int isChoose) {
        this.isChoose = isChoose;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }


    /**
     * Uses the same rule as the book model: the other category must have a non-null id equal to
     * this one, and a null id matches only the identical reference.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TCategory) {
            Long otherId = ((TCategory) obj).getId();
            return otherId != null && otherId.equals(getId());
        }
        return false;
    }

    /**
     * Consistent with equals: it hashes the id, or returns 0 when the id is null.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Example: id 12 and name Food give the white font tag around ID【 12, a tab, 】 and Food in
     * brackets; a null name prints as null.
     */
    @Override
    public String toHtmlString() {
        return "<font color=\"#FFFFFF\">（ ID【 " + id + "\t】 名称【" + name + "】 ）</font>";
    }

    /**
     * Loads the categories from the DAO returned by App.getTCategory(), and does not depend on
     * this instance's fields.
     */
    @Override
    public List<TCategory> getDebugData() {
        return App.getTCategory().loadAll();
    }

    @Override
    public void updateData(Object obj) {

    }
}

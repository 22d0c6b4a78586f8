/*
 * Holds one book row, with annotations for the com.drasatro.developer debug table types:
 * @DebugTable names the table, and every field except syncTimestamp carries a @DebugCell with a
 * label, a column order and sometimes a width or maximum length. Identity depends on the id alone,
 * through equals and hashCode. getDebugData fetches the stored rows through App.getTBookDao(), and
 * toHtmlString renders a one-line white HTML summary of the id and name.
 */
package com.drasatro.duck.data.model;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.developer.model.IPrintHtml;
import com.drasatro.duck.App;

import java.io.Serializable;
import java.util.List;

@DebugTable(titleName = "TBook")
public class TBook implements Serializable, IPrintHtml, IDebugMethod {

    /**
     * Fixed serialization id, so serialized TBook data stays readable across rebuilds while the
     * field layout stays compatible; change it only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = 3594619318436977897L;

    @DebugCell(name = "ID", order = 1)
    private Long id;
    @DebugCell(name = "名称", order = 2)
    private String name;
    @DebugCell(name = "图片", order = 3, maxLength = 10, width = 80)
    private String imgUrl;
    @DebugCell(name = "创建时间", order = 4, width = 100)
    private String createDate;
    @DebugCell(name = "开启", order = 5)
    private int isEnable;
    private String syncTimestamp;
    @DebugCell(name = "颜色", order = 6)
    private String themeColor;
    @DebugCell(name = "排序", order = 7, width = 100)
    private int sort;

    /**
     * Arguments follow field declaration order, so syncTimestamp sits between isEnable and
     * themeColor, and sort comes last.
     */
    public TBook(Long id, String name, String imgUrl, String createDate,
                 int isEnable, String syncTimestamp, String themeColor, int sort) {
        this.id = id;
        this.name = name;
        this.imgUrl = imgUrl;
        this.createDate = createDate;
        this.isEnable = isEnable;
        this.syncTimestamp = syncTimestamp;
        this.themeColor = themeColor;
        this.sort = sort;
    }

    public TBook() {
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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


    /**
     * Another book is equal when its id is non-null and equals this id; with a null id, only the
     * identical reference matches, through the first check. Example: two separate objects both
     * holding id 7 compare equal, but two fresh books with null ids do not.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TBook) {
            Long otherId = ((TBook) obj).getId();
            return otherId != null && otherId.equals(getId());
        }
        return false;
    }

    /**
     * Hashes only the id to stay consistent with equals; a null id gives 0, so books without an id
     * share one hash bucket.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * For id 5 and name Daily, the text inside the white font tag is ID【 5, then a tab, then 】,
     * then Daily in brackets; a null id or name prints as the word null.
     */
    @Override
    public String toHtmlString() {
        return "<font color=\"#FFFFFF\">（ ID【 " + id + "\t】 名称【" + name + "】 ）</font>";
    }

    /**
     * Does not use this instance's own fields; it returns every row the TBook DAO from App loads,
     * so the list grows with the stored table.
     */
    @Override
    public List<TBook> getDebugData() {
        return App.getTBookDao().loadAll();
    }

    @Override
    public void updateData(Object obj) {

    }
}

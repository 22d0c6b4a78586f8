/*
 * Holds one account book row: identity, owner, name, dates, deletion and sync markers, a template
 * id, budget fields and a view-only flag. Two books are equal when their localId strings match,
 * and hashCode uses the same key, so books work in sets and maps keyed by id. getTBook and
 * getImgUrl look up the template row by formworkId, while getDebugData and updateData pass
 * straight through to the book DAO and BookDBHelper. writeToParcel and the Parcel constructor move
 * every field, including accountBookTimestamp, image and isFreeze, in one fixed order that both
 * must keep.
 */
package com.drasatro.duck.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.developer.model.IPrintHtml;
import com.drasatro.duck.App;
import com.drasatro.duck.data.params.VersionParams;
import com.drasatro.duck.helper.BookDBHelper;
import com.drasatro.duck.helper.TBookDBHelper;

import java.util.List;

/**
 * 账本
 */
@DebugTable(titleName = "账本")
public class Book extends VersionParams implements IPrintHtml, IDebugMethod<Book>, Sortable, Parcelable, Cloneable {

    @DebugCell(name = "ID", order = 1, maxLength = 6)
    private String localId;        // 账本ID
    @DebugCell(name = "guid", order = 2, maxLength = 6)
    private String userGuid;    // 用户编号
    @DebugCell(name = "名字", order = 3)
    private String name;        // 账本名字
    @DebugCell(name = "起始日", order = 4)
    private int startDay;        // 起始日
    @DebugCell(name = "创建时间", order = 6)
    private String createDate;    // 创建时间
    @DebugCell(name = "排序", order = 5, width = 100)
    private String sort;        // 排序
    @DebugCell(name = "修改时间", order = 7, width = 100)
    private String updateDate;    // 最后修改日期
    @DebugCell(name = "是否删除", order = 8)
    private int isDelete;        // 是否删除 0=否  1=是
    @DebugCell(name = "系统ID", order = 9)
    private long formworkId;    // 模板ID
    @DebugCell(name = "同步时间戳", order = 14)
    private String syncTimestamp;    // 时间戳(用于客户端增量更新)
    private int public1;        // 备用字段1
    private String public2;        // 备用字段2
    @DebugCell(name = "数据状态", order = 10)
    private int dataStatus;    // 数据状态
    private double budgetAmount;
    private int budgetCycle;
    @DebugCell(name = "预算", order = 11, width = 100)
    private String budgetJson;
    @DebugCell(name = "预算修改时间", order = 12, width = 80)
    private String budgetUpdateDate;
    @DebugCell(name = "修改状态", order = 13)
    private int updateStatus;
    /**
     * Set only through its setter, because neither public constructor fills it, so it stays null
     * until set or until it is read back from a Parcel.
     */
    private String accountBookTimestamp;    // 账本的时间戳
    private String image;       // 账本背景图
    /**
     * 阅览模式开关  （阅览模式下账本不能操作）
     */
    private boolean isFreeze;

    /**
     * Fills the stored columns in argument order, so accountBookTimestamp stays null and isFreeze
     * stays false until their setters are called. The image argument comes between budgetCycle and
     * budgetJson, which is not the field declaration order, so check positions when adding
     * arguments.
     */
    public Book(String localId, String userGuid, String name, int startDay, String createDate, String sort, String updateDate, int isDelete, long formworkId, String syncTimestamp, int public1, String public2, int dataStatus, double budgetAmount, int budgetCycle, String image, String budgetJson, String budgetUpdateDate, int updateStatus) {
        this.localId = localId;
        this.userGuid = userGuid;
        this.name = name;
        this.startDay = startDay;
        this.createDate = createDate;
        this.sort = sort;
        this.updateDate = updateDate;
        this.isDelete = isDelete;
        this.formworkId = formworkId;
        this.syncTimestamp = syncTimestamp;
        this.public1 = public1;
        this.public2 = public2;
        this.dataStatus = dataStatus;
        this.budgetAmount = budgetAmount;
        this.budgetCycle = budgetCycle;
        this.image = image;
        this.budgetJson = budgetJson;
        this.budgetUpdateDate = budgetUpdateDate;
        this.updateStatus = updateStatus;
    }

    /**
     * Leaves every field at its Java default: null strings, zero numbers and false for isFreeze.
     */
    public Book() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Serves the Sortable contract with the raw String sort field, unchanged.
     */
    @Override
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getSyncTimestamp() {
        // Unlike the other getters, this one maps a null timestamp to the empty string, so callers
        // can append or compare it without a null check. setSyncTimestamp(null) still stores null,
        // and toString and writeToParcel see that raw null.
        if (syncTimestamp == null) {
            return "";
        }
        return syncTimestamp;
    }

    public void setSyncTimestamp(String syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    public int getPublic1() {
        return public1;
    }

    public void setPublic1(int public1) {
        this.public1 = public1;
    }

    public String getPublic2() {
        return public2;
    }

    public void setPublic2(String public2) {
        this.public2 = public2;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public long getFormworkId() {
        return formworkId;
    }

    public void setFormworkId(long formworkId) {
        this.formworkId = formworkId;
    }

    public String getAccountBookTimestamp() {
        return accountBookTimestamp;
    }

    public void setAccountBookTimestamp(String accountBookTimestamp) {
        this.accountBookTimestamp = accountBookTimestamp;
    }

    public double getBudgetAmount() {
        return budgetAmount;
    }

    public void setBudgetAmount(double budgetAmount) {
        this.budgetAmount = budgetAmount;
    }

    public int getBudgetCycle() {
        return budgetCycle;
    }

    public void setBudgetCycle(int budgetCycle) {
        this.budgetCycle = budgetCycle;
    }

    public String getBudgetJson() {
        return budgetJson;
    }

    public void setBudgetJson(String budgetJson) {
        this.budgetJson = budgetJson;
    }

    public String getBudgetUpdateDate() {
        return budgetUpdateDate;
    }

    public void setBudgetUpdateDate(String budgetUpdateDate) {
        this.budgetUpdateDate = budgetUpdateDate;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * 用于比较是否是同一个账本
     */
    @Override
    public boolean equals(Object o) {
        // Only localId decides equality; every other field, including name and isDelete, is
        // ignored. Example: two Book objects with localId "a1" but different names are equal.
        if (o instanceof Book) {
            Book book = (Book) o;
            //如果内部key都为空返回true
            if (book.localId == null && this.localId == null) {
                return true;
                //如果当前类或外部类有空key返回false
            } else if (book.localId == null || this.localId == null) {
                return false;
            }
            // Both ids are known to be non-null here, so this call cannot throw, and the match is
            // a case-sensitive String.equals.
            boolean key = book.getLocalId().equals(this.getLocalId());
            return key;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals: a null id hashes to 0 and equal ids give equal hashes,
        // which keeps HashMap and HashSet lookups consistent.
        return localId == null ? 0 : localId.hashCode();
    }

    public TBook getTBook() {
        // Runs the template query by formworkId on every call and keeps no result; getImgUrl
        // treats a null return as no template.
        return TBookDBHelper.queryTBook(getFormworkId());
    }

    /**
     * 获取账本背景图
     */
    public String getImgUrl() {
        // Reads the image URL from the template, not from this book's own image field. With no
        // template it returns the empty string, and a null URL on the template is returned as is.
        TBook tBook = getTBook();
        if (tBook != null) {
            String imgUrl = tBook.getImgUrl();
            return imgUrl;
        }
        return "";
    }

    public boolean isFreeze() {
        return isFreeze;
    }

    public void setFreeze(boolean freeze) {
        isFreeze = freeze;
    }

    @Override
    public Book clone() {
        Book book = null;
        try {
            // Object.clone gives a shallow copy: primitives are copied by value and String fields
            // share the same immutable instances. If the exception is caught, the trace is printed
            // and the method returns null.
            book = (Book) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return book;
    }

    @Override
    public String toHtmlString() {
        // Requires localId to be non-null and at least six characters long, because
        // substring(length - 6) keeps its last six characters and a shorter or null id throws.
        // Example: name "Home" and localId "ab12345678" give [Home] [345678] inside a white font
        // tag.
        String html = "<font color=\"#FFFFFF\">[" + name + "] [" + localId.substring(localId.length() - 6) + "]</font>";
        return html;
    }

    @Override
    public String toString() {
        // Prints the raw syncTimestamp rather than the getter's empty-string form, so a missing
        // value appears as null.
        return "Book{" +
                "localId='" + localId + '\'' +
                ", userGuid='" + userGuid + '\'' +
                ", name='" + name + '\'' +
                ", startDay=" + startDay +
                ", createDate='" + createDate + '\'' +
                ", sort='" + sort + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", isDelete=" + isDelete +
                ", formworkId=" + formworkId +
                ", syncTimestamp='" + syncTimestamp + '\'' +
                ", public1=" + public1 +
                ", public2='" + public2 + '\'' +
                ", dataStatus=" + dataStatus +
                ", budgetAmount=" + budgetAmount +
                ", budgetCycle=" + budgetCycle +
                ", budgetJson='" + budgetJson + '\'' +
                ", budgetUpdateDate='" + budgetUpdateDate + '\'' +
                ", updateStatus=" + updateStatus +
                ", accountBookTimestamp='" + accountBookTimestamp + '\'' +
                ", isFreeze=" + isFreeze +
                ", image=" + image +
                '}';
    }


    @Override
    public List<Book> getDebugData() {
        // Builds a fresh query on the book DAO, filters it by BookDBHelper.getUserCondition() and
        // returns every matching row; the fields of this object play no part in it.
        return App.getBookDao().queryBuilder().where(BookDBHelper.getUserCondition()).list();
    }

    @Override
    public void updateData(Book book) {
        // Passes the argument book, not this instance, to BookDBHelper.update.
        BookDBHelper.update(book);
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in Book(Parcel). If a field is added, removed or
        // moved, both places must change the same way, or every later value is read into the wrong
        // field.
        dest.writeString(this.localId);
        dest.writeString(this.userGuid);
        dest.writeString(this.name);
        dest.writeInt(this.startDay);
        dest.writeString(this.createDate);
        dest.writeString(this.sort);
        dest.writeString(this.updateDate);
        dest.writeInt(this.isDelete);
        dest.writeLong(this.formworkId);
        dest.writeString(this.syncTimestamp);
        dest.writeInt(this.public1);
        dest.writeString(this.public2);
        dest.writeInt(this.dataStatus);
        dest.writeDouble(this.budgetAmount);
        dest.writeInt(this.budgetCycle);
        dest.writeString(this.budgetJson);
        dest.writeString(this.budgetUpdateDate);
        dest.writeInt(this.updateStatus);
        dest.writeString(this.accountBookTimestamp);
        dest.writeString(this.image);
        // The boolean goes out as a single byte: 1 for true, 0 for false.
        dest.writeByte(this.isFreeze ? (byte) 1 : (byte) 0);
    }

    protected Book(Parcel in) {
        // Reads the values in exactly the order in which writeToParcel wrote them.
        this.localId = in.readString();
        this.userGuid = in.readString();
        this.name = in.readString();
        this.startDay = in.readInt();
        this.createDate = in.readString();
        this.sort = in.readString();
        this.updateDate = in.readString();
        this.isDelete = in.readInt();
        this.formworkId = in.readLong();
        this.syncTimestamp = in.readString();
        this.public1 = in.readInt();
        this.public2 = in.readString();
        this.dataStatus = in.readInt();
        this.budgetAmount = in.readDouble();
        this.budgetCycle = in.readInt();
        this.budgetJson = in.readString();
        this.budgetUpdateDate = in.readString();
        this.updateStatus = in.readInt();
        this.accountBookTimestamp = in.readString();
        this.image = in.readString();
        // Any nonzero byte reads back as true.
        this.isFreeze = in.readByte() != 0;
    }

    /**
     * Android needs this static CREATOR to rebuild Book objects from a Parcel; newArray only
     * allocates an array filled with nulls.
     */
    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel source) {
            return new Book(source);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };
}

/*
 * Holds one widget's settings as a Serializable, Cloneable bean: the widget id, the user guid, the
 * book id, display data, a type code, alpha and two color strings. The WIDGET_TYPE_* constants
 * give the codes 1 to 9 that widgetType can hold. The DebugTable and DebugCell annotations label
 * the class and its fields for a debug table. getDebugData fills that table from
 * WidgetDBHelper.queryAll().
 */
package com.drasatro.duck.data.model;

import com.drasatro.developer.IDebugMethod;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.duck.helper.WidgetDBHelper;

import java.io.Serializable;
import java.util.List;

/**
 * Gives the debug table its title; the column names and order come from each field's DebugCell
 * values.
 */
@DebugTable(titleName = "小部件")
public class WidgetBean implements Serializable, IDebugMethod<WidgetBean>, Cloneable {
    /**
     * A fixed id, so serialized instances stay readable while the fields stay compatible; changing
     * it makes earlier serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -125764667421038732L;

    /**
     * 小部件类型：钱包
     */
    public static final int WIDGET_TYPE_WALLET = 1;

    /**
     * 4 * 1 账本
     */
    public static final int WIDGET_TYPE_4X1 = 2;
    /**
     * 2 * 2 账本
     */
    public static final int WIDGET_TYPE_2X2 = 3;

    /**
     * MIUI 2*2账本小部件
     */
    public static final int WIDGET_TYPE_MIUI_2X2 = 4;
    /**
     * MIUI 4*2账本小部件
     */
    public static final int WIDGET_TYPE_MIUI_4X2 = 5;
    /**
     * MIUI 本月快读
     */
    public static final int WIDGET_TYPE_MIUI_FAST = 6;

    /**
     * 4*4 小部件
     */
    public static final int WIDGET_TYPE_4X4 = 7;
    /**
     * 图标样式 - 占比统计 - 柱状图
     */
    public static final int WIDGET_TYPE_CHART_BAR = 8;
    /**
     * 图标样式 - 走势分析 - 折线图
     */
    public static final int WIDGET_TYPE_CHART_LINE = 9;

    /**
     * 本地Id
     */
    @DebugCell(maxLength = 6, name = "ID", order = 1)
    private String localId;

    /**
     * 小部件id
     */
    @DebugCell(name = "widgetId", order = 2, width = 80)
    private int widgetId;
    /**
     * 用户id
     */
    @DebugCell(maxLength = 6, name = "guid", order = 2)
    private String guid;
    /**
     * 小部件所需数据
     */
    @DebugCell(name = "显示数据", order = 2, width = 100)
    private String data;

    /**
     * 账本id
     */
    @DebugCell(name = "bookId", order = 3)
    private String bookId;

    /**
     * 小部件类型
     */
    @DebugCell(name = "类型", order = 4)
    private int widgetType;

    /**
     * 透明度
     */
    @DebugCell(name = "透明度", order = 5)
    private int alpha;

    /**
     * 背景色类型
     */
    @DebugCell(name = "背景色", order = 6)
    private String backgroundColor;

    /**
     * 字体颜色类型
     */
    @DebugCell(name = "字体色", order = 7)
    private String textColor;

    /**
     * Sets all nine fields in one call by position, so swapping two String or two int arguments
     * still compiles but fills the wrong fields.
     */
    public WidgetBean(String localId, int widgetId, String guid, String data, String bookId, int widgetType,
                      int alpha, String backgroundColor, String textColor) {
        this.localId = localId;
        this.widgetId = widgetId;
        this.guid = guid;
        this.data = data;
        this.bookId = bookId;
        this.widgetType = widgetType;
        this.alpha = alpha;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /**
     * Leaves every field at its Java default: strings null and ints 0, so widgetType 0 matches
     * none of the WIDGET_TYPE_* codes.
     */
    public WidgetBean() {
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getWidgetType() {
        return widgetType;
    }

    /**
     * Stores the value without a check; only 1 to 9 match a WIDGET_TYPE_* constant.
     */
    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Makes a shallow copy through Object.clone. Every field is an int or an immutable String, so
     * the copy shares nothing mutable with the original. The class implements Cloneable, so the
     * catch branch is not expected to run; if it did, the method would return null.
     */
    @Override
    public WidgetBean clone() {
        WidgetBean object = null;
        try {
            object = (WidgetBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns the rows from WidgetDBHelper.queryAll() as they are, with no filter added here.
     */
    @Override
    public List<WidgetBean> getDebugData() {
        return WidgetDBHelper.queryAll();
    }

    @Override
    public void updateData(WidgetBean data) {

    }
}

/*
 * Plain mutable holder implementing IDebugDao. Cells and title are filled through setters and read
 * back by getCell and titleName, and the refresh listener is kept so callers can fetch it again.
 */
package com.drasatro.developer.model;

public class DebugBean<T> implements IDebugDao<T> {

    private Cell[] cells;

    private String title;

    /**
     * 刷新表格的回调
     */
    private RefreshTableListener<T> listener;

    @Override
    public void setListener(RefreshTableListener<T> listener) {
        this.listener = listener;
    }

    public RefreshTableListener<T> getListener() {
        return listener;
    }

    @Override
    public Cell[] getCell() {
        return cells;
    }

    @Override
    public String titleName() {
        return title;
    }

    public void setCells(Cell[] cells) {
        this.cells = cells;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

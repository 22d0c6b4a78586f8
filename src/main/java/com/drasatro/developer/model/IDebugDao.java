/*
 * Contract for a table source: column cells, a title, and registration of a refresh listener.
 */
package com.drasatro.developer.model;

public interface IDebugDao<T> {
    void setListener(RefreshTableListener<T> listener);

    Cell[] getCell();

    String titleName();
}

/*
 * Callback that returns a fresh list of rows of type T.
 */
package com.drasatro.developer.model;

import java.util.List;

public interface RefreshTableListener<T> {

    List<T> onRefresh();
}

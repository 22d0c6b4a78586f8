package com.drasatro.duck.data.model;

/**
 * Implemented by types that expose their ordering value as a String.
 */
public interface Sortable {
    //排序值
    String getSort();
}

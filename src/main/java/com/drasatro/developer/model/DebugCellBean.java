/*
 * Pairs a DebugCell annotation with the Field it annotates. ParseAnnotation.parseCell builds one
 * per annotated declared field and returns them sorted by order.
 */
package com.drasatro.developer.model;

import java.lang.reflect.Field;

public class DebugCellBean {

    private DebugCell debugCell;
    private Field field;

    public DebugCell getDebugCell() {
        return debugCell;
    }

    public void setDebugCell(DebugCell debugCell) {
        this.debugCell = debugCell;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}

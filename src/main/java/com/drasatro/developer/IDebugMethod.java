/*
 * Lets a type supply its debug rows and take back one edited row.
 */
package com.drasatro.developer;

import com.drasatro.developer.model.DebugMethod;

import java.util.List;

public interface IDebugMethod<T> {
    @DebugMethod
    List<T> getDebugData();

    @DebugMethod
    void updateData(T data);
}

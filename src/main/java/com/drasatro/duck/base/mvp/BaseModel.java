/*
 * Gives models empty start and clear methods, so subclasses override only what they need.
 */
package com.drasatro.duck.base.mvp;

public abstract class BaseModel implements BaseContract.Model {

    private final String TAG = "BaseModel";

    @Override
    public void start(Object o) {

    }

    @Override
    public void clear() {

    }

}

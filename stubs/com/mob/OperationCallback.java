// Stand-in for MobTech MobSDK (com.mob, not served here): the answer to an operation.
package com.mob;

public abstract class OperationCallback<T> {

    public abstract void onComplete(T data);
}

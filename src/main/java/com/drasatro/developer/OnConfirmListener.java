/*
 * Callback base class whose confirm does nothing unless a subclass overrides it.
 */
package com.drasatro.developer;

public class OnConfirmListener {
    public void confirm(String value) {
    }
}

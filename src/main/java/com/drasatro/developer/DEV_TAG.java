/*
 * Marks fields and parameters; with source retention it is dropped at compilation. Its string
 * constants are plain values that callers can use as tags.
 */
package com.drasatro.developer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface DEV_TAG {
    String IFC = "IFC";
    String SP = "SharedPreferences";
    String UM_PATH = "UM_PATH";
    String UM_MAI = "UM_MAI";
    String NET = "Network";
    String SYNC = "Sync";
    String LOGCAT = "logcat";
}

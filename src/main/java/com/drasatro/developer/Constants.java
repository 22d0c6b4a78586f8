/*
 * Shared-preferences names: the file name and the key for the developer-enabled flag.
 */
package com.drasatro.developer;

public interface Constants {
    public static final String SP_FILE_NAME = "developer_sp";
    public static final String SP_DEVELOPER_ENABLE = "developer_enable";
}

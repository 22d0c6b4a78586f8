/*
 * Adds only a tokenType string fixed to "upload", with no getter or setter, on top of
 * VersionParams.
 */
package com.drasatro.duck.data.params;

public class QiniuOperationParams extends VersionParams {
    private String tokenType = "upload";
}

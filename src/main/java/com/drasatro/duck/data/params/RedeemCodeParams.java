/*
 * Carries the code to redeem, next to the inherited VersionParams fields.
 */
package com.drasatro.duck.data.params;

public class RedeemCodeParams extends VersionParams {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}

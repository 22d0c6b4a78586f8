/*
 * Carries an invite code and a wxUnionId string on top of VersionParams; both start null and are
 * set separately, so either may stay null.
 */
package com.drasatro.duck.data.params;

public class InviteParams extends VersionParams{
    private String inviteCode;
    private String wxUnionId;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getWxUnionId() {
        return wxUnionId;
    }

    public void setWxUnionId(String wxUnionId) {
        this.wxUnionId = wxUnionId;
    }
}

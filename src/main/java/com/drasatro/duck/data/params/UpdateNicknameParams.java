/*
 * Sends the new nickname as a plain string alongside the inherited VersionParams fields.
 */
package com.drasatro.duck.data.params;

public class UpdateNicknameParams extends VersionParams {
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}

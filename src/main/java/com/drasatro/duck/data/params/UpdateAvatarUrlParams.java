/*
 * Sends the new avatar URL as a plain string alongside the inherited VersionParams fields.
 */
package com.drasatro.duck.data.params;

public class UpdateAvatarUrlParams extends VersionParams {
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

}

package com.drasatro.duck.data.params;

/**
 * Asks for a code to bind an e-mail address to the signed-in account.
 */
public class BindSendCodeParams extends VersionParams {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}

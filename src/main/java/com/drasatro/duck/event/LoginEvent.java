/*
 * Event carrying one of four login state codes (login, register, logout, cancel) as an int.
 */
package com.drasatro.duck.event;

public class LoginEvent {

    public static final int LOGIN = 1;
    public static final int REGISTER = 2;
    public static final int LOGOUT = 3;
    public static final int CANCEL = 4;
    private int type;

    public LoginEvent(int type) {
        // The type is not checked against the four constants, so any int is accepted.
        this.type = type;
    }

    public int getType() {
        return type;
    }

}

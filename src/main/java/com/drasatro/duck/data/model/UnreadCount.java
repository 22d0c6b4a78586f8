/*
 * Carries the unread notification count as one int field, with a plain getter and setter.
 */
package com.drasatro.duck.data.model;

public class UnreadCount {
    /** 未读消息数 */
    private int notificationCount;

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

}

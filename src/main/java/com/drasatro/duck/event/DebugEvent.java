/*
 * Event object carrying a tag and a log message string.
 */
package com.drasatro.duck.event;

public class DebugEvent {

    public String tag, log;

    public DebugEvent(String tag, String log) {
        this.tag = tag;
        this.log = log;
    }

}

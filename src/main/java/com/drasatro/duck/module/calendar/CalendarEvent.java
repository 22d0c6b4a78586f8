package com.drasatro.duck.module.calendar;

/**
 * One event of the app's calendar account. start and end are epoch milliseconds, advanceTime is the
 * alarm lead in minutes (see AdvanceTime), rRule is an RFC 5545 rule; an empty rRule makes a one-off event.
 */
public class CalendarEvent {

    private long id;
    private String title;
    private String description;
    private long start;
    private long end;
    private String rRule;
    private int advanceTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getRRule() {
        return rRule;
    }

    public void setRRule(String rRule) {
        this.rRule = rRule;
    }

    public int getAdvanceTime() {
        return advanceTime;
    }

    public void setAdvanceTime(int advanceTime) {
        this.advanceTime = advanceTime;
    }
}

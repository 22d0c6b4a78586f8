/*
 * Keeps one local calendar for the app and reads and writes its events through the Calendar
 * provider. Every public entry point checks calendar permission before it touches the
 * ContentResolver. addCalendarEvent goes through obtainCalendarAccountID, which looks up the
 * calendar by account name and type and creates it only when the lookup fails, so it may create
 * the calendar as a side effect. The event row is inserted first, then a reminder row that refers
 * to the new event id. The class holds no state apart from constants, so each call queries the
 * provider again.
 */
package com.drasatro.duck.module.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.drasatro.duck.manager.PermissionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads and writes the events of the app's own local calendar account through CalendarContract.
 */
public class CalendarProviderManager {

    /**
     * The account name and type are both the lookup key in checkCalendarAccount and the account
     * given when creating, so changing either makes the lookup miss the existing calendar and a
     * second one gets created.
     */
    private static final String CALENDAR_NAME = "记账鸭";
    private static final String CALENDAR_ACCOUNT_NAME = "com.drasatro.duck";
    private static final String CALENDAR_ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;
    private static final String CALENDAR_DISPLAY_NAME = "记账鸭";

    /**
     * Id of the app's calendar, created when missing; -1 when it can't be had.
     */
    public static long obtainCalendarAccountID(Context context) {
        // Looking up before creating lets repeated calls reuse one calendar; a new calendar is
        // inserted only when the lookup yields -1.
        long calID = checkCalendarAccount(context);
        if (calID >= 0) {
            return calID;
        }
        return createCalendarAccount(context);
    }

    private static long checkCalendarAccount(Context context) {
        // Only account name and type are matched, and the first row's _ID is returned when several
        // calendars share that account.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{CALENDAR_ACCOUNT_NAME, CALENDAR_ACCOUNT_TYPE}, null);
        // A null cursor counts as not found, so obtainCalendarAccountID goes on to try creating
        // the calendar.
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds a visible, synced calendar that the account owns, in the device's default time zone,
     * and returns its new id or -1.
     */
    private static long createCalendarAccount(Context context) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDAR_ACCOUNT_TYPE);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.YELLOW);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // Only a sync adapter may create a calendar.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDAR_ACCOUNT_TYPE)
                .build();
        // ContentUris.parseId takes the id from the last path segment of the returned Uri; a null
        // result from insert becomes -1.
        Uri result = context.getContentResolver().insert(uri, values);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * @return 0 added, 1 insert failed, 2 no calendar permission
     */
    public static int addCalendarEvent(Context context, CalendarEvent event) {
        // Permission comes first because every provider call below needs it; returning 2 keeps
        // this case apart from the insert failures, which return 1.
        if (!PermissionManager.hasCalendarPermission(context)) {
            return 2;
        }
        // This call may insert a new calendar before the event is added.
        long calID = obtainCalendarAccountID(context);
        if (calID < 0) {
            return 1;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
        values.put(CalendarContract.Events.DTSTART, event.getStart());
        // A one-off event stores DTEND; a repeating one stores RRULE plus DURATION and no DTEND.
        if (TextUtils.isEmpty(event.getRRule())) {
            values.put(CalendarContract.Events.DTEND, event.getEnd());
        } else {
            // A repeating event takes a duration instead of an end.
            values.put(CalendarContract.Events.RRULE, event.getRRule());
            // Duration is whole seconds in the P<n>S form, for example start 1000 and end 3601000
            // give 3600000 ms, so the value is P3600S; an end before the start is clamped to P0S.
            values.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (event.getEnd() - event.getStart()) / 1000) + "S");
        }
        // HAS_ALARM is set because a reminder row for this event is added just below.
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            return 1;
        }
        // The new id is written back into the event, so a caller can later pass it to
        // deleteCalendarEvent.
        long eventID = ContentUris.parseId(uri);
        event.setId(eventID);

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventID);
        // advanceTime is the lead in minutes before DTSTART; for example, 15 alerts a quarter of
        // an hour before the start.
        reminder.put(CalendarContract.Reminders.MINUTES, event.getAdvanceTime());
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // When this insert fails, the event row and the id already set on the event remain, even
        // though 1 is returned.
        if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
            return 1;
        }
        return 0;
    }

    /**
     * @return the number of rows deleted, -2 without calendar permission
     */
    public static int deleteCalendarEvent(Context context, long eventID) {
        if (!PermissionManager.hasCalendarPermission(context)) {
            return -2;
        }
        // Deletes the single event row with this id; the count is 0 when no row matched, and -2
        // can never be a count.
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        return context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Events of the given calendar; empty without permission or when the calendar is missing.
     */
    public static List<CalendarEvent> queryAccountEvent(Context context, long calID) {
        // Every exit returns this list, so callers get an empty list rather than null.
        List<CalendarEvent> list = new ArrayList<>();
        if (calID < 0 || !PermissionManager.hasCalendarPermission(context)) {
            return list;
        }
        // The projection order fixes the column indexes 0 to 5 read below, so both must change
        // together.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{
                        CalendarContract.Events._ID,
                        CalendarContract.Events.TITLE,
                        CalendarContract.Events.DESCRIPTION,
                        CalendarContract.Events.DTSTART,
                        CalendarContract.Events.DTEND,
                        CalendarContract.Events.RRULE
                },
                CalendarContract.Events.CALENDAR_ID + " = ?",
                new String[]{String.valueOf(calID)}, null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                CalendarEvent event = new CalendarEvent();
                event.setId(cursor.getLong(0));
                event.setTitle(cursor.getString(1));
                event.setDescription(cursor.getString(2));
                event.setStart(cursor.getLong(3));
                event.setEnd(cursor.getLong(4));
                // No reminder is read back, so advanceTime stays 0 on the returned events.
                event.setRRule(cursor.getString(5));
                list.add(event);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

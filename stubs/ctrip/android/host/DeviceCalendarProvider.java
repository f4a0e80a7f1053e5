package ctrip.android.host;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;

import org.dmfs.rfc5545.Duration;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * lacks; the host's manifest registers it. An in-memory SQLite store of calendars (an account's
 * name and type) and events, filled through insert as a calendar app does. Queries of calendars
 * go to the table; a query of instances (Instances.CONTENT_URI/{begin}/{end}) reads the events
 * that the selection picks, joined with their calendar's columns, and expands them: a repeating
 * event (RRULE, with DURATION) gives one instance per occurrence (rule expanded with lib-recur in
 * the event's zone, UTC for all-day events), and an instance is returned when it overlaps the
 * window, ordered by begin. Reading needs READ_CALENDAR.
 */
public class DeviceCalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int INSTANCES = 3;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String EVENT_COLUMNS = "Events._id AS event_id, title, eventLocation, dtstart, dtend, "
            + "duration, allDay, rrule, eventTimezone, account_name, account_type, calendar_displayName";

    static {
        URIS.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        URIS.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        URIS.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
    }

    /** The store of the provider made last: a provider made anew (the app restarted) closes it. */
    private static SQLiteOpenHelper lastStore;
    private SQLiteOpenHelper store;

    @Override
    public boolean onCreate() {
        if (lastStore != null) {
            lastStore.close();
        }
        // The helper is given no file name, so the store is an in-memory database that is lost
        // with the process, unlike the device's calendar provider, which keeps its data on disk.
        store = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                        + " calendar_displayName TEXT)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                        + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER DEFAULT 0,"
                        + " rrule TEXT, eventTimezone TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        lastStore = store;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading the calendar requires READ_CALENDAR");
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Only calendars and instances can be read here; a query of the events URI falls to the
        // default case and throws, unlike the device's provider, which answers it.
        switch (URIS.match(uri)) {
            case CALENDARS:
                builder.setTables("Calendars");
                return builder.query(store.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
                builder.setTables("Events JOIN Calendars ON Events.calendar_id = Calendars._id");
                Cursor events = builder.query(store.getReadableDatabase(), new String[]{EVENT_COLUMNS},
                        selection, selectionArgs, null, null, null);
                List<String> segments = uri.getPathSegments();
                try {
                    return instances(events, Long.parseLong(segments.get(2)), Long.parseLong(segments.get(3)), projection);
                } finally {
                    events.close();
                }
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /** The instances of the events that overlap [begin, end], as rows of the asked columns. */
    private static Cursor instances(Cursor events, long begin, long end, String[] projection) {
        List<Object[]> rows = new ArrayList<Object[]>();
        String[] columns = projection != null ? projection : new String[]{CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END};
        while (events.moveToNext()) {
            long start = events.getLong(events.getColumnIndexOrThrow("dtstart"));
            String rrule = events.getString(events.getColumnIndexOrThrow("rrule"));
            String duration = events.getString(events.getColumnIndexOrThrow("duration"));
            int endColumn = events.getColumnIndexOrThrow("dtend");
            long length = !events.isNull(endColumn) ? events.getLong(endColumn) - start
                    : duration != null ? Duration.parse(duration).toMillis() : 0;
            boolean allDay = events.getInt(events.getColumnIndexOrThrow("allDay")) == 1;
            String zone = events.getString(events.getColumnIndexOrThrow("eventTimezone"));
            for (long occurrence : occurrences(start, rrule, allDay ? TimeZone.getTimeZone("UTC")
                    : zone != null ? TimeZone.getTimeZone(zone) : TimeZone.getDefault(), end)) {
                if (occurrence <= end && occurrence + length >= begin) {
                    rows.add(row(events, columns, occurrence, occurrence + length));
                }
            }
        }
        final int beginIndex = indexOf(columns, CalendarContract.Instances.BEGIN);
        if (beginIndex >= 0) {
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return Long.compare((Long) a[beginIndex], (Long) b[beginIndex]);
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The event's starts up to the window's end: its own start, or each of its rule's. */
    private static List<Long> occurrences(long start, String rrule, TimeZone zone, long until) {
        List<Long> starts = new ArrayList<Long>();
        if (rrule == null || rrule.length() == 0) {
            starts.add(start);
            return starts;
        }
        try {
            RecurrenceRuleIterator iterator = new RecurrenceRule(rrule).iterator(start, zone);
            while (iterator.hasNext()) {
                long next = iterator.nextMillis();
                if (next > until) {
                    break;
                }
                starts.add(next);
            }
        } catch (InvalidRecurrenceRuleException e) {
            starts.add(start);
        }
        return starts;
    }

    private static Object[] row(Cursor event, String[] columns, long begin, long end) {
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (CalendarContract.Instances.BEGIN.equals(columns[i])) {
                row[i] = begin;
            } else if (CalendarContract.Instances.END.equals(columns[i])) {
                row[i] = end;
            } else {
                int index = event.getColumnIndexOrThrow(columns[i]);
                row[i] = event.getType(index) == Cursor.FIELD_TYPE_INTEGER ? (Object) event.getLong(index) : event.getString(index);
            }
        }
        return row;
    }

    private static int indexOf(String[] columns, String column) {
        for (int i = 0; i < columns.length; i++) {
            if (column.equals(columns[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URIS.match(uri);
        if (match != CALENDARS && match != EVENTS) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        long id = store.getWritableDatabase().insertOrThrow(match == CALENDARS ? "Calendars" : "Events", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete always throw here, unlike the device's provider, which supports both.
        throw new UnsupportedOperationException("update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the device's provider, which answers a MIME type for its URIs.
        return null;
    }
}

/*
 * Reads device calendars and event instances through the CalendarContract provider.
 * queryCalendarAccounts scans every calendar and keeps one row per distinct account type.
 * getCalendarAccounts groups those rows by account name. queryCalendarEvents expands events into
 * their occurrences in a time window, optionally filtered to given account types, and turns each
 * occurrence into a model with local-time begin and end strings; all-day ranges are first reshaped
 * to end just before local midnight. Each cursor is closed in a finally block.
 */
package ctrip.android.schedule.jan.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import ctrip.android.schedule.business.generate.model.CalendarEventInformationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarHelper {
    /**
     * One account name with every account type found under it; the list reference is final, only
     * its contents change.
     */
    public static class CalendarAccount {
        public String accountName;
        public final List<String> accountTypes = new ArrayList<>();
    }
    /**
     * 查询所有日历类型
     *
     * @param context
     * @return
     */
    public static List<ContentValues> queryCalendarAccounts(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String[] projection = new String[] {
                CalendarContract.Calendars._ID,  // 0
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,  // 1
                CalendarContract.Calendars.ACCOUNT_NAME, // 2
                CalendarContract.Calendars.ACCOUNT_TYPE, // 3
        };
        ArrayList<ContentValues> accounts = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, null, null, null);
            // Rows are deduplicated by account type alone. The first calendar seen for a type
            // supplies the name, and later calendars of that type under another account name are
            // dropped. For example, two accounts of one type yield one row.
            Set<String> accountTypeSet = new HashSet<>();
            while (cursor.moveToNext()) {

                long _id = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                String accountName = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME));
                String accountType = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE));

                if (!accountTypeSet.contains(accountType)){
                    accountTypeSet.add(accountType);
                    ContentValues value = new ContentValues();
                    value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
                    value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
                    accounts.add(value);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accounts;
    }

    public static List<CalendarAccount> getCalendarAccounts(Context context){
        List<CalendarAccount> list = new ArrayList<>();
        List<ContentValues> accountRows = queryCalendarAccounts(context);
        // Keyed by account name so rows sharing a name merge into one CalendarAccount, while the
        // list keeps first-seen order.
        HashMap<String, CalendarAccount> calendarAccountHashMap = new HashMap<>();
        for(ContentValues contentValues: accountRows) {
            String accountName = contentValues.getAsString(CalendarContract.Calendars.ACCOUNT_NAME);
            String accountType = contentValues.getAsString(CalendarContract.Calendars.ACCOUNT_TYPE);

            CalendarAccount calendarAccount = calendarAccountHashMap.get(accountName);
            if(calendarAccount == null){
                calendarAccount = new CalendarAccount();
                calendarAccountHashMap.put(accountName, calendarAccount);

                calendarAccount.accountName = accountName;
                list.add(calendarAccount);
            }
            calendarAccount.accountTypes.add(accountType);
        }
        return list;

    }

    private static String formatTimestamp(long timestamp) {
        // A new formatter per call, using the device's default time zone and locale, so the
        // strings are local wall-clock time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timestamp));
    }


    /**
     *
     * @param context
     * @param accountTypes
     * @param beginTime
     * @param afterDaysTime
     */
    public static List<CalendarEventInformationModel> queryCalendarEvents(
            Context context, List<String> accountTypes, long beginTime, long afterDaysTime) {
        ContentResolver contentResolver = context.getContentResolver();
        // The Instances URI takes the window's start and end millis as path segments, and the
        // provider returns each occurrence of recurring events inside it.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, beginTime);
        // The end is pushed out by endOfDayOffsetMillis, 86,399,000 ms. An afterDaysTime at local
        // midnight therefore covers that whole day up to 23:59:59.
        ContentUris.appendId(builder, afterDaysTime + endOfDayOffsetMillis);

        String[] projection = new String[] {
                CalendarContract.Instances.TITLE,  // 0
                CalendarContract.Instances.BEGIN,  // 1
                CalendarContract.Instances.END, // 2
                CalendarContract.Instances.EVENT_LOCATION, // 3
                CalendarContract.Instances.ALL_DAY, // 4
                CalendarContract.Instances.EVENT_ID, // 5,
        };

        // 需要返回的数据
        ArrayList<CalendarEventInformationModel> infos = new ArrayList<>();
        HashMap<Long,CalendarEventInformationModel> infoMap = new HashMap<>();

        // 构建查询条件
        String selection = null;
        String[] selectionArgs = null;
        // Builds one ACCOUNT_TYPE=? term per type, joined with OR inside parentheses, with the
        // types as bound arguments. For example, two types give "(ACCOUNT_TYPE=? OR
        // ACCOUNT_TYPE=?)". A null or empty list leaves both null, so occurrences from every
        // account come back.
        if(accountTypes != null && !accountTypes.isEmpty()){
            selectionArgs = new String[accountTypes.size()];
            selection = "(";
            for(int i = 0;i < accountTypes.size(); i++){
                selectionArgs[i] = accountTypes.get(i);
                if(i > 0){
                    selection = selection + " OR ";
                }
                selection = selection + CalendarContract.Events.ACCOUNT_TYPE + "=?";
            }
            selection = selection + ")";
        }

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(builder.build(), projection, selection, selectionArgs, null);

            while(cursor.moveToNext()){
                CalendarEventInformationModel calendarEventInformationModel = new CalendarEventInformationModel();

                calendarEventInformationModel.title = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Instances.TITLE));
                long begin = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.BEGIN));
                long end = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.END));
                calendarEventInformationModel.isAllDay = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Instances.ALL_DAY)) == 1;

                if(calendarEventInformationModel.isAllDay){
                    // Whole days by integer division; a span of 48 hours gives 2, and anything
                    // under 24 hours gives 0 and skips the reshaping.
                    int days = (int) ((end - begin)/(1000*60*60*24));
                    if(days >= 1){
                        // 全天事件：结束时间取开始日期零点加天数后的前一毫秒
                        Calendar now = Calendar.getInstance();
                        now.setTimeInMillis(begin);
                        // This set call resets hours, minutes and seconds to the start of begin's
                        // local day but leaves the millisecond field as it was.
                        now.set(now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH),0,0,0);
                        now.add(Calendar.DATE,days);
                        end = now.getTimeInMillis() - 1;
                    }
                    // Makes sure end is after begin. For example, a zero-length all-day occurrence
                    // ends 1 ms after it begins.
                    if(end <= begin){
                        end = begin + 1;
                    }
                }
                calendarEventInformationModel.beginTime = formatTimestamp(begin);
                calendarEventInformationModel.endTime = formatTimestamp(end);
                String address = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_LOCATION));
                // A null location leaves address at the model's default.
                if(address != null){
                    calendarEventInformationModel.address = address;
                }

                infos.add(calendarEventInformationModel);
            }
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * One second short of a day (24×60×60×1000 − 1000). As a static field it is set when the class
     * initializes, so queryCalendarEvents sees it even though it is declared below.
     */
    @SuppressWarnings("CanBeFinal")
    private static int endOfDayOffsetMillis = 24*60*60*1000 - 1000;

}

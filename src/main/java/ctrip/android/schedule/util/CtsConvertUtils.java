/*
 * Turns a list of models into JSON array text and back through ScheduleDBUtils' conversions;
 * writing fails with an exception, while reading returns null on bad input.
 */
package ctrip.android.schedule.util;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.schedule.business.database.ScheduleDBUtils;

/**
 * JSON text of the module's models of the newer version: a list of models as a JSON array of
 * their public fields, and back (see ScheduleDBUtils).
 */
public class CtsConvertUtils {

    public static String toJSONString(ArrayList<?> list) {
        try {
            return ScheduleDBUtils.ObjectArrayListToArray(list).toString();
        } catch (Exception e) {
            // Any failure becomes an unchecked IllegalArgumentException, so callers need no catch
            // and a model that cannot be written stops the caller.
            throw new IllegalArgumentException(e);
        }
    }

    /** The models of the JSON array; null for an empty or unreadable text. */
    public static <T> List<T> parseArray(String text, Class<T> type) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return ScheduleDBUtils.ObjectToArrayList(new JSONArray(text), type);
        } catch (Exception e) {
            // Unreadable text is logged with the expected type and reported as null, the same as
            // empty text.
            TLog.e("not a list of " + type.getSimpleName() + ": " + e);
            return null;
        }
    }
}

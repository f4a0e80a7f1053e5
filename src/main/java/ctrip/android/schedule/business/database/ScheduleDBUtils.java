/*
 * Keeps per-user values in the schedule_offlinecache table of the user-info database, written with
 * Java serialization and stored as Base64 text under a userId and key pair. A single value takes
 * one row with an empty indexorder; a list takes one row per item, with indexorder holding the
 * item's position. Writes go through the raw SQLiteDatabase in a transaction that deletes the old
 * rows first. List reads and counts go through DbManage's named queries on the same database, and
 * their failures become empty results. Alongside this, it converts lists of plain objects to and
 * from JSON by their public fields.
 */
package ctrip.android.schedule.business.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ctrip.android.schedule.business.generate.model.TravelCardInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.util.TLog;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.orm.DBHelper;
import ctrip.business.orm.DbManage;
import ctrip.business.orm.SqliteException;

/**
 * The signed-in user, and the user's offline cache (table schedule_offlinecache of
 * ctrip_userinfo.db), where a value is kept serialized under a key.
 */
public class ScheduleDBUtils {
    /** The signed-in user's id; empty when nobody is signed in. */
    public static String getUserID() {
        return BusinessController.getAttribute(CacheKeyEnum.user_id);
    }

    public static void saveOfflineCache(String key, Serializable value) {
        SQLiteDatabase db = database();
        String[] args = {getUserID(), key};
        // Delete and insert share one transaction, so a key keeps exactly one row. If serialize
        // throws, endTransaction runs without setTransactionSuccessful and the old row comes back.
        db.beginTransaction();
        try {
            db.delete("schedule_offlinecache", "userId=? AND key=?", args);
            ContentValues values = new ContentValues();
            values.put("userId", getUserID());
            values.put("key", key);
            values.put("val", serialize(value));
            values.put("indexorder", "");
            db.insert("schedule_offlinecache", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The value kept under key for the signed-in user, or null. */
    public static Object readOfflineCache(String key) {
        Cursor cursor = database().query("schedule_offlinecache", new String[]{"val"}, "userId=? AND key=?",
                new String[]{getUserID(), key}, null, null, null);
        try {
            // Only the first matching row is read; with no row, or with one that fails to
            // deserialize, the result is null.
            return cursor.moveToFirst() ? deserialize(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** Keeps the user's list under key, one row per item in its order (indexorder 0, 1, ...). */
    public static void saveOfflineCacheList(String userId, String key, List<? extends Serializable> list) {
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            // Old rows of the key go first, so an empty list leaves the key with no rows and a
            // shorter list leaves no stale tail; the third item, for example, is stored with
            // indexorder "2".
            db.delete("schedule_offlinecache", "userId=? AND key=?", new String[]{userId, key});
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("userId", userId);
                values.put("key", key);
                values.put("val", serialize(list.get(i)));
                values.put("indexorder", String.valueOf(i));
                db.insert("schedule_offlinecache", null, values);
            }
            // The commit comes only after every insert, so a serialize failure partway through the
            // list also rolls back the delete and the earlier inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Up to limit items of the user's list under key, from the offset-th on; unreadable ones left out. */
    public static List<Object> readOfflineCacheList(String userId, String key, int offset, int limit) {
        Map<String, Object> binds = listBinds(userId, key);
        // offset and limit travel as binds to the named query alongside userId and key; this
        // method does no paging or sorting of its own.
        binds.put("offset", offset);
        binds.put("limit", limit);
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> row : select("getScheduleOfflineCacheRows", binds)) {
            Object item = deserialize((String) row.get("val"));
            // Dropped rows still count toward the offset, so a page may come back shorter than
            // limit while later rows still exist.
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /** How many items the user's list under key holds. */
    public static int countOfflineCacheList(String userId, String key) {
        List<Map<String, Object>> rows = select("countScheduleOfflineCacheRows", listBinds(userId, key));
        // The total column is read as a String and parsed. No row, or a failed query that select
        // turned into an empty list, gives 0.
        return rows.isEmpty() ? 0 : Integer.parseInt((String) rows.get(0).get("total"));
    }

    /**
     * Gives the userId and key binds shared by the list read and the count; readOfflineCacheList
     * adds its own paging binds to the returned map.
     */
    private static Map<String, Object> listBinds(String userId, String key) {
        Map<String, Object> binds = new HashMap<String, Object>();
        binds.put("userId", userId);
        binds.put("key", key);
        return binds;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> select(String sqlId, Map<String, Object> binds) {
        try {
            // Rows come back as HashMaps; the cast through List<?> only retypes the raw list,
            // hence the suppressed unchecked warning.
            return (List<Map<String, Object>>) (List<?>) DbManage.getInstance(DbManage.DBType.ctripUserInfo)
                    .selectListByBindsParams(sqlId, HashMap.class, binds);
        } catch (SqliteException e) {
            // A failed query is logged and reads as no rows, so callers never see the exception.
            TLog.e("offline cache unreadable: " + e);
            return new ArrayList<Map<String, Object>>();
        }
    }

    /** The signed-in user's trip list as last kept offline; empty when none was kept. */
    public static List<TravelOrderInformationModel> getUserOfflineCacheList() {
        return ScheduleWrapperApi.getScheduleListFromDB();
    }

    /** Each object as a JSON object of its public instance fields (numbers, booleans, strings). */
    public static JSONArray ObjectArrayListToArray(ArrayList<?> list) throws JSONException, IllegalAccessException {
        JSONArray array = new JSONArray();
        for (Object item : list) {
            JSONObject json = new JSONObject();
            // getFields lists public fields, inherited ones included; static fields are skipped,
            // and a null field gets no key at all.
            for (Field field : item.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.get(item) != null) {
                    json.put(field.getName(), field.get(item));
                }
            }
            array.put(json);
        }
        return array;
    }

    /** The objects that ObjectArrayListToArray wrote, made again; a missing key keeps the default. */
    public static <T> ArrayList<T> ObjectToArrayList(JSONArray array, Class<T> type) throws Exception {
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // Each item comes from the type's no-argument constructor, so any field not restored
            // below keeps the value that constructor gives it.
            T item = type.newInstance();
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                // Static and final fields are never written; Field.set on a final field would
                // throw IllegalAccessException.
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !json.has(field.getName())) {
                    continue;
                }
                Class<?> kind = field.getType();
                String name = field.getName();
                // Only int, long, double, boolean and String fields are restored; a field of any
                // other type, such as a nested model, keeps its constructed value. A JSON value
                // that can't be read as the field's type makes getInt and the like throw, which
                // ends the whole conversion.
                if (kind == int.class) {
                    field.setInt(item, json.getInt(name));
                } else if (kind == long.class) {
                    field.setLong(item, json.getLong(name));
                } else if (kind == double.class) {
                    field.setDouble(item, json.getDouble(name));
                } else if (kind == boolean.class) {
                    field.setBoolean(item, json.getBoolean(name));
                } else if (kind == String.class) {
                    field.set(item, json.getString(name));
                }
            }
            list.add(item);
        }
        return list;
    }

    private static SQLiteDatabase database() {
        // Writes use this raw handle of the user-info database, the same database that DbManage
        // reads for lists and counts.
        return DBHelper.getInstant(CtripBaseApplication.getInstance(), DbManage.DBType.ctripUserInfo).getSQLiteDatabase();
    }

    private static String serialize(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // NO_WRAP keeps the Base64 text on one line, and deserialize decodes with the same
            // flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, which aborts the caller's transaction before
            // it is marked successful.
            throw new IllegalStateException(e);
        }
    }

    private static Object deserialize(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            TLog.e("offline cache unreadable: " + e);
            return null;
        }
    }

    /** The user's offline trip list as the newer version reads its cards. */
    public static List<TravelCardInformationModel> getCardInfoCacheList() {
        return TravelCardInformationModel.fromOrders(getUserOfflineCacheList());
    }
}

package ctrip.business.orm;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Stand-in for the platform's ORM: named SQL statements (the app's SQL map) run on one of the
 * app's databases, with #name# binds taken from a map; each row comes back as a HashMap of its
 * columns.
 */
public class DbManage {
    public enum DBType {
        ctripUserInfo(new DBProp("ctrip_userinfo.db", 1));

        final DBProp prop;

        DBType(DBProp prop) {
            this.prop = prop;
        }
    }

    private static final Map<String, String> SQL_MAP = new HashMap<String, String>();
    private static final Pattern BIND = Pattern.compile("#(\\w+)#");

    static {
        SQL_MAP.put("getScheduleHistoryCity",
                "SELECT val FROM schedule_offlinecache WHERE userId = #userId# AND key = #key# AND indexorder = #indexorder#");
        SQL_MAP.put("getScheduleOfflineCacheRows",
                "SELECT val FROM schedule_offlinecache WHERE userId = #userId# AND key = #key# ORDER BY CAST(indexorder AS INTEGER) LIMIT #limit# OFFSET #offset#");
        SQL_MAP.put("countScheduleOfflineCacheRows",
                "SELECT COUNT(*) AS total FROM schedule_offlinecache WHERE userId = #userId# AND key = #key#");
    }

    private final DBType type;

    private DbManage(DBType type) {
        this.type = type;
    }

    public static DbManage getInstance(DBType type) {
        return new DbManage(type);
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> selectListByBindsParams(String sqlId, Class<T> rowType, Map<String, ?> binds) throws SqliteException {
        String sql = SQL_MAP.get(sqlId);
        if (sql == null) {
            throw new SqliteException("no statement " + sqlId, null);
        }
        List<String> args = new ArrayList<String>();
        Matcher matcher = BIND.matcher(sql);
        StringBuffer statement = new StringBuffer();
        while (matcher.find()) {
            Object value = binds.get(matcher.group(1));
            args.add(value != null ? value.toString() : null);
            matcher.appendReplacement(statement, "?");
        }
        matcher.appendTail(statement);
        SQLiteDatabase db = DBHelper.getInstant(CtripBaseApplication.getInstance(), type).getSQLiteDatabase();
        ArrayList<T> rows = new ArrayList<T>();
        try {
            Cursor cursor = db.rawQuery(statement.toString(), args.toArray(new String[args.size()]));
            try {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> row = new HashMap<String, Object>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    rows.add((T) row);
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            throw new SqliteException(sqlId, e);
        }
        return rows;
    }
}

package ctrip.business.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's database helper: one open helper per database file, which creates
 * the app's tables that the module uses (schedule_offlinecache: the user's offline cache, a text
 * value per user, key and index).
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final Map<String, DBHelper> HELPERS = new HashMap<String, DBHelper>();

    private DBHelper(Context context, DBProp prop) {
        super(context, prop.dbFile, null, prop.version);
    }

    public static synchronized DBHelper getInstant(Context context, DBProp prop) {
        String path = context.getDatabasePath(prop.dbFile).getAbsolutePath();
        DBHelper helper = HELPERS.get(path);
        if (helper == null) {
            helper = new DBHelper(context.getApplicationContext(), prop);
            HELPERS.put(path, helper);
        }
        return helper;
    }

    public static DBHelper getInstant(Context context, DbManage.DBType type) {
        return getInstant(context, type.prop);
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE schedule_offlinecache (userId TEXT, key TEXT, val TEXT, indexorder TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

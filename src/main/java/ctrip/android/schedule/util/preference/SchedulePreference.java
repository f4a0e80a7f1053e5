/*
 * A stateless singleton whose typed getters and setters read and write one shared
 * SharedPreferences file; the keys are chosen by the callers.
 */
package ctrip.android.schedule.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * The module's key/value settings, kept in the app's SharedPreferences "schedule_preference".
 */
public class SchedulePreference {
    private static SchedulePreference instance;

    public static synchronized SchedulePreference getInstance() {
        if (instance == null) {
            instance = new SchedulePreference();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        // Fetched from the application on every call, so the singleton holds no reference.
        return CtripBaseApplication.getInstance().getSharedPreferences("schedule_preference", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply() writes in the background; a later get in this process already sees the new
        // value.
        preferences().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}

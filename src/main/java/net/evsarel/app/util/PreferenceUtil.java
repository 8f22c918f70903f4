/*
 * Singleton wrapper over one private SharedPreferences file, giving typed put and get methods with
 * fixed defaults. Every put, remove and clear goes through one shared Editor and calls apply(), so
 * readers see the change at once while the disk write happens in the background.
 * AppContext.context() must be ready when getInstance is first called.
 */
package net.evsarel.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.evsarel.app.AppContext;

public class PreferenceUtil {
    private final static String PREFERENCES_NAME = "bbq_preference";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Defaults returned by the one-argument getters for an absent key: empty string, empty set, 0,
     * 0.0, 0 and false.
     */
    private final static String DEF_STRING = "";
    /**
     * This single HashSet instance is the default handed to every caller of getStringSet(k) for a
     * missing key.
     */
    private final static Set<String> DEF_SET = new HashSet<>();
    private final static int DEF_INTEGER = 0;
    private final static float DEF_FLOAT = 0.0f;
    private final static long DEF_LONG = 0;
    private final static boolean DEF_BOOLEAN = false;

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance exactly once.
     */
    private static class SingletonHolder {
        private static final PreferenceUtil INSTANCE = new PreferenceUtil();
    }

    public static final PreferenceUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PreferenceUtil() {
        preferences = AppContext.context().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // One editor is kept for the instance's lifetime and reused by every write.
        editor = preferences.edit();
    }

    public void put(String k, String v) {
        editor.putString(k, v);
        editor.apply();
    }

    public void put(String k, Set<String> v) {
        editor.putStringSet(k, v);
        editor.apply();
    }

    public void put(String k, int v) {
        editor.putInt(k, v);
        editor.apply();
    }

    public void put(String k, long v) {
        editor.putLong(k, v);
        editor.apply();
    }

    public void put(String k, float v) {
        editor.putFloat(k, v);
        editor.apply();
    }

    public void put(String k, boolean v) {
        editor.putBoolean(k, v);
        editor.apply();
    }

    public String getString(String k) {
        return getString(k, DEF_STRING);
    }

    /**
     * The two-argument getters return the caller's default for a missing key. SharedPreferences
     * throws ClassCastException if the key holds another type.
     */
    public String getString(String k, String v) {
        return preferences.getString(k, v);
    }

    public Set<String> getStringSet(String k) {
        return getStringSet(k, DEF_SET);
    }

    public Set<String> getStringSet(String k, Set<String> v) {
        return preferences.getStringSet(k, v);
    }

    public int getInt(String k) {
        return getInt(k, DEF_INTEGER);
    }

    public int getInt(String k, int v) {
        return preferences.getInt(k, v);
    }

    public float getFloat(String k) {
        return getFloat(k, DEF_FLOAT);
    }

    public float getFloat(String k, float v) {
        return preferences.getFloat(k, v);
    }

    public long getLong(String k) {
        return getLong(k, DEF_LONG);
    }

    public long getLong(String k, long v) {
        return preferences.getLong(k, v);
    }

    public boolean getBoolean(String k) {
        return getBoolean(k, DEF_BOOLEAN);
    }

    public boolean getBoolean(String k, boolean v) {
        return preferences.getBoolean(k, v);
    }

    public boolean contains(String k) {
        return preferences.contains(k);
    }

    public void remove(String k) {
        editor.remove(k);
        editor.apply();
    }

    /**
     * Removes every key in this file, including the download id and name stored by AppUpdateUtil.
     */
    public void clear() {
        editor.clear();
        editor.apply();
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

}

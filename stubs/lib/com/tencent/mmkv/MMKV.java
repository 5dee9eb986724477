package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for MMKV (its native library does not load on the JVM): the members PrefMMKV and its
 * callers use, kept in the app's SharedPreferences. As with MMKV, every put is written at once.
 */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    private static Context sContext;
    private static MMKV sDefault;
    private final SharedPreferences mPrefs;

    private MMKV(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static String initialize(Context context) {
        sContext = context.getApplicationContext();
        sDefault = null;
        // The root path is returned as MMKV gives it, but this stub keeps nothing there: values go
        // to the SharedPreferences file "mmkv.default".
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        if (sDefault == null) {
            sDefault = new MMKV(sContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
        }
        return sDefault;
    }

    /**
     * Unlike MMKV, whose getAll throws UnsupportedOperationException, this stub returns every
     * stored entry.
     */
    @Override public Map<String, ?> getAll() { return mPrefs.getAll(); }
    @Override public String getString(String key, String defValue) { return mPrefs.getString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) {
        // A copy, as MMKV hands out: a caller that changes it and puts it back writes the change.
        Set<String> values = mPrefs.getStringSet(key, defValues);
        return values == null ? null : new HashSet<>(values);
    }
    @Override public int getInt(String key, int defValue) { return mPrefs.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return mPrefs.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return mPrefs.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return mPrefs.getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return mPrefs.contains(key); }
    @Override public Editor edit() { return this; }
    /**
     * Unlike MMKV, which throws UnsupportedOperationException here, this stub registers the
     * listener with SharedPreferences.
     */
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { mPrefs.registerOnSharedPreferenceChangeListener(l); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { mPrefs.unregisterOnSharedPreferenceChangeListener(l); }

    @Override public Editor putString(String key, String value) { mPrefs.edit().putString(key, value).apply(); return this; }
    @Override public Editor putStringSet(String key, Set<String> values) { mPrefs.edit().putStringSet(key, values).apply(); return this; }
    @Override public Editor putInt(String key, int value) { mPrefs.edit().putInt(key, value).apply(); return this; }
    @Override public Editor putLong(String key, long value) { mPrefs.edit().putLong(key, value).apply(); return this; }
    @Override public Editor putFloat(String key, float value) { mPrefs.edit().putFloat(key, value).apply(); return this; }
    @Override public Editor putBoolean(String key, boolean value) { mPrefs.edit().putBoolean(key, value).apply(); return this; }
    @Override public Editor remove(String key) { mPrefs.edit().remove(key).apply(); return this; }
    @Override public Editor clear() { mPrefs.edit().clear().apply(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}

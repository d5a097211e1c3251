package com.peltera.watchface.meshreveal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's own readings (the weather) in the SharedPreferences file named by name. The key
 * argument is a placeholder the callers pass; values are stored as they are.
 */
public class PelteraData {

    private final SharedPreferences sharedPrefs;

    public PelteraData(Context context, String name, String key) {
        sharedPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return sharedPrefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // commit() finishes the write before returning, so a reading is kept once putInt returns.
        sharedPrefs.edit().putInt(key, value).commit();
    }

    /**
     * A time never stored reads as 0, which makes Utils.timeToCheck return 0.
     */
    public long getLong(String key, long defValue) {
        return sharedPrefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sharedPrefs.edit().putLong(key, value).commit();
    }
}

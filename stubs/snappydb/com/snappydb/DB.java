// Stand-in for SnappyDB's store (the real engine is native code that does not load on this JVM).
package com.snappydb;

import android.content.SharedPreferences;

/**
 * A key-value store of strings, kept in SharedPreferences.
 */
public class DB {

    private final SharedPreferences preferences;

    DB(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void put(String key, String value) throws SnappydbException {
        if (!preferences.edit().putString(key, value).commit()) {
            throw new SnappydbException("Could not write " + key);
        }
    }

    /**
     * A key that was never put, or was deleted, throws as the real store does.
     */
    public String get(String key) throws SnappydbException {
        String value = preferences.getString(key, null);
        if (value == null) {
            throw new SnappydbException("Key not found: " + key);
        }
        return value;
    }

    public void del(String key) throws SnappydbException {
        if (!preferences.edit().remove(key).commit()) {
            throw new SnappydbException("Could not delete " + key);
        }
    }
}

// Stand-in for SnappyDB's entry point (the real engine is native code that does not load on this JVM).
package com.snappydb;

import android.content.Context;

/**
 * Opens the key-value store of an app.
 */
public class SnappyDB {

    private static final String STORE_NAME = "snappydb";

    /**
     * The store lives in the Context's SharedPreferences, so what is put stays across restarts.
     */
    public static DB with(Context context) {
        return new DB(context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE));
    }
}

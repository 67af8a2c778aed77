/*
 * A single shared wrapper around one private SharedPreferences file. init binds the file through
 * the application context, putString writes with apply (asynchronously), and getString reads.
 * Calling get or put before init throws NullPointerException, because mSP is still null.
 */
package com.quavedor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The channel's own preferences. Call init before any get or put.
 */
public class SpUtil {

    private static final SpUtil sInstance = new SpUtil();
    private SharedPreferences mSP;

    private SpUtil() {
    }

    public static SpUtil getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mSP = context.getApplicationContext().getSharedPreferences("vivo_union_sp", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        mSP.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return mSP.getString(key, def);
    }
}

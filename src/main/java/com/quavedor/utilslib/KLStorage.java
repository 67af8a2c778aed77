/*
 * Acts as a process-wide key-value store over the app's private SharedPreferences, whose file is
 * named after the package. Holder creates the single instance on the first getInstance call. init
 * must run before any get or put, because mSP stays null until then.
 */
package com.quavedor.utilslib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class KLStorage {

    public final static String k_privacy_agreement = "__k_privacy_agreement";

    private Application mContext;
    private SharedPreferences mSP = null;

    private KLStorage(){ }

    public static  KLStorage getInstance() {
        return Holder.sINSTANCE;
    }

    private static class Holder {
        private static KLStorage sINSTANCE = new KLStorage();
    }

    public void init(Application context) {
        mContext = context;
        String p = mContext.getPackageName();
        mSP = mContext.getSharedPreferences(p,Context.MODE_PRIVATE);
    }



    public void putBoolean(String key, boolean value) {
        // apply() writes in the background and returns at once.
        mSP.edit().putBoolean(key,value).apply();
    }

    public boolean getBoolean(String key, Boolean def) {
        return mSP.getBoolean(key,def);
    }



    public void putString(String key, String value) {
        mSP.edit().putString(key,value).apply();
    }

    public String getString(String key, String def) {
        return mSP.getString(key,def);
    }
}

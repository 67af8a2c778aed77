/* Stand-in for the web engine's cookie sync (see WebView): hands on to Android's CookieManager. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;

public class CookieSyncManager {

    private static CookieSyncManager sInstance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager();
        }
        return sInstance;
    }

    public static synchronized CookieSyncManager getInstance() {
        return sInstance;
    }

    public void sync() {
        CookieManager.getInstance().flush();
    }
}

package com.zenbevio.x5webview;

import android.content.Context;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.unity3d.player.UnityPlayer;

/**
 * The engine's web view that UnityWebView builds on.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    /**
     * Readies the engine (its cookie store) before the first view is made.
     */
    public static void prepare() {
        CookieSyncManager.createInstance(UnityPlayer.currentActivity.getApplicationContext());
    }
}

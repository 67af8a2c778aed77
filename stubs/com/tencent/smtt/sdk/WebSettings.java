/* Stand-in for the web engine's settings (see WebView): hands each one to Android's WebSettings. */
package com.tencent.smtt.sdk;

public class WebSettings {

    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public void setBuiltInZoomControls(boolean enabled) {
        mSettings.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        mSettings.setDisplayZoomControls(enabled);
    }

    public void setSupportZoom(boolean support) {
        mSettings.setSupportZoom(support);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        mSettings.setJavaScriptEnabled(enabled);
    }
}

/* Stand-in for the web engine's browser client (see WebView), called from the inner Android view's client. */
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        return false;
    }

    /** The page's file input request, as Android gave it. */
    public static class FileChooserParams {
        public final android.webkit.WebChromeClient.FileChooserParams params;

        FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            this.params = params;
        }
    }
}

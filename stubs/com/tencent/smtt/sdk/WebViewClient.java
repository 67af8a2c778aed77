/* Stand-in for the web engine's page client (see WebView), called from the inner Android view's client. */
package com.tencent.smtt.sdk;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}

/* Stand-in for the web engine's URL helpers (see WebView): hands on to Android's URLUtil. */
package com.tencent.smtt.sdk;

public class URLUtil {

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}

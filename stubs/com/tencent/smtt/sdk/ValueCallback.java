/* Stand-in for the web engine's value callback (see WebView). */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}

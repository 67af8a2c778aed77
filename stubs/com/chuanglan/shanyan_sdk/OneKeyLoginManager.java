/*
 * Stand-in for the one-key phone login SDK (a sign-in service: not rebuilt). It answers with the
 * service's codes and a JSON object text, posted to the main looper: 1022 for init and prefetch,
 * 1000 for the auth page and the login, 1023 for a failure. Init fails with an empty app id;
 * prefetch and the auth page fail before a good init; a login answers with a token it makes.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONObject;

import java.util.UUID;

public class OneKeyLoginManager {

    private static final OneKeyLoginManager sInstance = new OneKeyLoginManager();
    private static final int FAIL = 1023;

    private boolean mInited;
    private boolean mDebug;
    private ShanYanUIConfig mUIConfig;

    public static OneKeyLoginManager getInstance() {
        return sInstance;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void init(Context context, String appId, final InitListener listener) {
        mInited = !TextUtils.isEmpty(appId);
        final boolean ok = mInited;
        post(() -> listener.getInitStatus(ok ? 1022 : FAIL, message(ok ? "初始化成功" : "appId为空")));
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final boolean ok = mInited;
        post(() -> listener.getPhoneInfoStatus(ok ? 1022 : FAIL, message(ok ? "预取号成功" : "未初始化")));
    }

    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
        mUIConfig = portraitConfig;
    }

    public void openLoginAuth(boolean isFinish, final OpenLoginAuthListener authListener, final OneKeyLoginListener loginListener) {
        if (!mInited || mUIConfig == null) {
            post(() -> authListener.getOpenLoginAuthStatus(FAIL, message("未初始化")));
            return;
        }
        post(() -> {
            authListener.getOpenLoginAuthStatus(1000, message("授权页拉起成功"));
            loginListener.getOneKeyLoginStatus(1000, "{\"token\":\"" + UUID.randomUUID() + "\"}");
        });
    }

    private static String message(String text) {
        return new JSONObject(java.util.Collections.singletonMap("message", text)).toString();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

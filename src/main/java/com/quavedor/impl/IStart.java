/*
 * Declares the hooks a host forwards to an SDK implementation: setup calls taking the Application
 * or the Activity and Context, Activity lifecycle events, key presses, activity results and
 * runtime permission results. Only two methods, the destroy hook and the key-down hook, return a
 * boolean to the caller; the other methods return nothing.
 */
package com.quavedor.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public interface IStart {

    // 初始化
    public void initSDK();

    // 传入Application
    public void xlApplication(Application ap);

    // 传入Activity和Context
    public void xlActivity(Activity activity, Context context);


    // 生命周期-OnNewIntent
    public void xlOnNewIntent(Activity activity, Intent intent);

    // 生命周期-OnStart
    public void xlOnStart(Activity activity);

    // 生命周期-OnResume
    public void xlOnResume();

    // 生命周期-OnPause
    public void xlOnPause();

    // 生命周期-OnRestart
    public void xlOnRestart(Activity activity);

    // 生命周期-OnStop
    public void xlOnStop(Activity activity);

    // 生命周期-OnDestory
    public boolean xlOnDestory(Activity activity, Context context);

    // 事件-按下
    public boolean xlOnKeyDown(int keyCode, KeyEvent event);

    // 返回
    public void xlOnActivityResult(int requestCode, int resultCode, Intent data);

    // 权限
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

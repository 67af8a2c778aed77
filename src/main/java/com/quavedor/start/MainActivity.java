/*
 * Connects the Unity player activity to the bridge. onCreate registers the activity with KLTool
 * and initializes KLPermission and KLNative. Each lifecycle, result, permission and key callback
 * is forwarded to KLStart.startObj. startObj must already be set when any of these run;
 * SDKApplication fills it through SDKStart.initSDK before any activity exists.
 */
package com.quavedor.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.eltevel.base.KLNative;
import com.quavedor.baselib.KLStart;
import com.quavedor.script.KLBack;
import com.quavedor.script.KLPermission;
import com.quavedor.utilslib.KLTool;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main activity: sets the bridge up and hands each lifecycle callback to KLStart.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first, so that the init calls below and the channel code they reach can get this
        // activity from KLTool.
        KLTool.setActivity(this);
        KLPermission.init(this, this);
        // Runs before xlActivity, so channel start code reached from there can already read
        // manifest metadata through KLNative.
        KLNative.init(this, this);
        KLStart.startObj.xlActivity(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        KLStart.startObj.xlOnStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KLStart.startObj.xlOnRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KLStart.startObj.xlOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KLStart.startObj.xlOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KLStart.startObj.xlOnStop(this);
    }

    @Override
    protected void onDestroy() {
        // This is the only callback that forwards before calling super. The channel therefore sees
        // the activity before the framework tears it down.
        KLStart.startObj.xlOnDestory(this, this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KLStart.startObj.xlOnNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLStart.startObj.xlOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KLStart.startObj.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The channel gets first refusal on every key. If it consumes the key, neither the back
        // handling nor the default handling runs.
        if (KLStart.startObj.xlOnKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An unconsumed back key goes to Unity through KLBack. Returning true then skips the
            // framework's default handling.
            KLBack.UAndroidBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

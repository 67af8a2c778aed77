/*
 * Wires the vivo-backed login, init and payment singletons into KLStart and brings up the vivo SDK
 * once an Activity is handed over. initSDK only fills the static KLStart slots; xlActivity then
 * prepares SpUtil, initializes VivoUnionHelper, registers the login and payment callbacks, and
 * reports success through KLBack. The other lifecycle hooks do nothing, and the two boolean hooks
 * return false.
 */
package com.quavedor.start;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.quavedor.baselib.KLStart;
import com.quavedor.impl.IStart;
import com.quavedor.script.KLBack;
import com.quavedor.util.SpUtil;
import com.quavedor.util.VivoUnionHelper;
import com.quavedor.utilslib.KLConst;
import com.quavedor.vivolib.VVIAP;
import com.quavedor.vivolib.VVInit;
import com.quavedor.vivolib.VVLogin;

public class SDKStart implements IStart {
    private static SDKStart __inst;

    public static SDKStart getInstance(){
        // The outer null test skips the lock once the instance exists; the inner test stops two
        // threads that both passed the outer test from each creating an instance.
        if (__inst == null) {
            synchronized (SDKStart.class) {
                if (__inst == null) {
                    __inst = new SDKStart();
                }
            }
        }
        return __inst;
    }

    @Override
    public void initSDK(){
        KLStart.startObj = getInstance();
        KLStart.loginObj = VVLogin.getInstance();
        KLStart.initObj = VVInit.getInstance();
        KLStart.iapObj = VVIAP.getInstance();
    }

    @Override
    public void xlActivity(Activity _activity, Context _context){
        SpUtil.getInstance().init(_activity);
        VivoUnionHelper.initSdk(_context,false);

        VVLogin.getInstance().registerCallback();
        VVIAP.getInstance().registerCallback();

        // Sent as soon as the calls above return without throwing.
        KLBack.UInitResult(KLConst.Err_Success,KLConst.Msg_Success);
    }

    public void xlApplication(Application _app){
    }

    public void xlOnStart(Activity _activity){
    }

    public void xlOnNewIntent(Activity _activity, Intent _intent){
    }

    public void xlOnActivityResult(int requestCode, int resultCode, Intent data){
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    }

    public void xlOnResume(){
    }

    public void xlOnStop(Activity _activity){
    }

    public void xlOnPause(){
    }

    public boolean xlOnDestory(Activity _activity, Context _context){
        return false;
    }

    public void xlOnRestart(Activity _activity){
    }

    public boolean xlOnKeyDown(int keyCode, KeyEvent event){
        return false;
    }
}

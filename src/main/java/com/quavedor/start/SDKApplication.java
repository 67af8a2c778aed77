package com.quavedor.start;

import android.app.Application;

import com.quavedor.baselib.KLStart;
import com.quavedor.utilslib.KLStorage;

/**
 * The app's start: fills KLStart's slots, opens storage, then hands the Application on.
 */
public class SDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKStart.getInstance().initSDK();
        KLStorage.getInstance().init(this);
        KLStart.startObj.xlApplication(this);
    }
}

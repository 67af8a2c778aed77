package com.quavedor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quavedor.utilslib.KLConst;
import com.quavedor.utilslib.KLLog;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class VivoUnionHelper {

    /**
     * The manifest's meta-data key that holds the vivo app id.
     */
    public static final String META_APP_ID = "vivo_app_id";

    public static void initSdk(Context context, boolean isDebug) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            KLConst.VivoAppId = String.valueOf(info.metaData.get(META_APP_ID));
        } catch (Exception e) {
            KLLog.error("vivo app id", e);
        }
        VivoUnionSDK.initSdk(context, KLConst.VivoAppId, isDebug);
    }
}

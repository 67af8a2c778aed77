package com.quavedor.util;

import android.content.Context;

import com.eltevel.base.KLNative;
import com.quavedor.utilslib.KLConst;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class VivoUnionHelper {

    /**
     * The manifest's meta-data key that holds the vivo app id.
     */
    public static final String META_APP_ID = "vivo_app_id";

    /**
     * Reads the app id through KLNative, so KLNative.init must have run; MainActivity calls it first.
     */
    public static void initSdk(Context context, boolean isDebug) {
        KLConst.VivoAppId = KLNative.GetAppMetadata(META_APP_ID);
        VivoUnionSDK.initSdk(context, KLConst.VivoAppId, isDebug);
    }
}

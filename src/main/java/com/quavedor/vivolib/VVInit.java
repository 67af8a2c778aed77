/*
 * Init channel. init succeeds only when KLSet already records privacy agreement; in that case it
 * goes through agreedPrivacy, which tells the SDK and sends UInitResult success. Otherwise Unity
 * gets Err_Fail. Calling agreedPrivacy directly skips the check and always reports success.
 */
package com.quavedor.vivolib;

import com.quavedor.impl.IInit;
import com.quavedor.script.KLBack;
import com.quavedor.script.KLSet;
import com.quavedor.utilslib.KLConst;
import com.quavedor.utilslib.KLTool;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class VVInit implements IInit {

    private static final VVInit sInstance = new VVInit();

    public static VVInit getInstance() {
        return sInstance;
    }

    /**
     * Succeeds only once the privacy agreement is stored.
     */
    @Override
    public void init(String param) {
        if (KLSet.IsAgreedPrivacy()) {
            agreedPrivacy(param);
        } else {
            KLBack.UInitResult(KLConst.Err_Fail, KLConst.Msg_Fail);
        }
    }

    @Override
    public void agreedPrivacy(String param) {
        VivoUnionSDK.onPrivacyAgreed(KLTool.getContext());
        KLBack.UInitResult(KLConst.Err_Success, KLConst.Msg_Success);
    }
}

/*
 * Records and reads the privacy-agreement flag in KLStorage; it reads false until klAgreedPrivacy
 * stores true.
 */
package com.quavedor.script;

import com.quavedor.utilslib.KLStorage;

public class KLSet {
    public static void klAgreedPrivacy(){
        KLStorage.getInstance().putBoolean(KLStorage.k_privacy_agreement,true);
    }

    public static boolean IsAgreedPrivacy(){
        return KLStorage.getInstance().getBoolean(KLStorage.k_privacy_agreement,false);
    }
}

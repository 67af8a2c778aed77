/* Stand-in for the vivo union SDK's account callback (see VivoUnionSDK). */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLoginCancel();
}

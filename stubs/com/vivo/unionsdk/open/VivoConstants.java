/* Stand-in for the vivo union SDK's pay result codes (see VivoUnionSDK). */
package com.vivo.unionsdk.open;

public class VivoConstants {
    public static final int PAYMENT_RESULT_CODE_SUCCESS = 0;
    public static final int PAYMENT_RESULT_CODE_CANCEL = -1;
}

package com.quavedor.baselib;

import com.quavedor.impl.IIAP;
import com.quavedor.impl.IInit;
import com.quavedor.impl.ILogin;
import com.quavedor.impl.IStart;

/**
 * The slots that the channel fills at start (SDKStart.initSDK) and that KLCall reads.
 */
public class KLStart {
    public static IStart startObj;
    public static IInit initObj;
    public static ILogin loginObj;
    public static IIAP iapObj;
}

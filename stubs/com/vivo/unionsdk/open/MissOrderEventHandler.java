/* Stand-in for the vivo union SDK's missed-order handler (see VivoUnionSDK). */
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List<OrderResultInfo> orders);
}

/* Small working replacement for the permission library's request callback (see XXPermissions). */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Those granted; all is true when every asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Those denied; never is true when one of them may not be asked for again. */
    void onDenied(List<String> permissions, boolean never);
}

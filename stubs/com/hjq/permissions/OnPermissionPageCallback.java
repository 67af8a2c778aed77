/* Small working replacement for the permission library's settings page callback (see XXPermissions). */
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    void onGranted();

    void onDenied();
}

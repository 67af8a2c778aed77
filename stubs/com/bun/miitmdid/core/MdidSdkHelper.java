/*
 * Stand-in for the device identifier service's SDK (not rebuilt). It answers the listener once:
 * supported, with ids derived from the device's ANDROID_ID; with no ANDROID_ID, not supported and
 * no supplier.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    /** InitSdk's code when the listener is answered. */
    public static final int INIT_OK = 0;

    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            listener.OnSupport(false, null);
            return INIT_OK;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return derive("OAID");
            }

            @Override
            public String getVAID() {
                return derive("VAID:" + context.getPackageName());
            }

            @Override
            public String getAAID() {
                return derive("AAID:" + context.getPackageName());
            }

            private String derive(String kind) {
                return UUID.nameUUIDFromBytes((kind + androidId).getBytes(StandardCharsets.UTF_8)).toString();
            }
        });
        return INIT_OK;
    }
}

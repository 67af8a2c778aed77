/*
 * Tells callers, as a string, whether the device looks like an emulator, judged only from
 * android.os.Build fields.
 */
package com.eltevel.old;

import android.os.Build;

/**
 * Device checks in plain Java.
 */
public class NativeInterface {

    /**
     * "1" when Build's fields show an emulator, else "0".
     */
    public static String CheckEmulatorBuild() {
        // One match among these checks is enough. Only the last check needs two fields together:
        // brand and device must both start with "generic".
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        return emulator ? "1" : "0";
    }
}

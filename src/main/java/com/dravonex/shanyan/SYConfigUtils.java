/*
 * Builds the UI config for the login authorization page, setting its navigation-bar text to the
 * app's label from the package manager.
 */
package com.dravonex.shanyan;

import android.content.Context;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * 授权页主题
 */
public class SYConfigUtils {

    public static ShanYanUIConfig getEConfig(Context context) {
        return new ShanYanUIConfig.Builder()
                .setNavText(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .build();
    }
}

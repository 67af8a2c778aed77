/*
 * Derives an image cache path under the external storage root, computed once when the class loads.
 */
package com.zenbevio.x5webview;

import android.os.Environment;

public class Config
{
    // sd path
    public static final String SD_PATH      = Environment.getExternalStorageDirectory() + "/";

    public static final String IMAGE_CACHE_DIR = SD_PATH + "cache/image/";
}

package com.zenbevio.x5webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's download manager, which also answers the media type of a download (its own
 * cursor has no such column). Given to every test in robolectric.properties.
 */
@Implements(DownloadManager.class)
public class DownloadTypeShadow extends ShadowDownloadManager {

    @Implementation
    protected String getMimeTypeForDownloadedFile(long id) {
        CharSequence type = shadowOf(getRequest(id)).getMimeType();
        return type == null ? null : type.toString();
    }
}

/*
 * Robolectric tests for BsPatchUtil's install helpers: sharing a finished APK through a content
 * provider, checking and requesting the permission to install unknown apps, and opening store
 * links with fallbacks. Before each test the util is bound to the base class's activity. The
 * `resolves` helper registers a fake activity resolution with the shadow package manager, so a
 * test can decide which intents succeed and which fail.
 */
package com.zenbevio.bspatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.quavedor.start.UnityTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class InstallTest extends UnityTestBase {

    /**
     * A store link for a game package, resolved by URI plus target package in `resolves`.
     */
    private static final String MARKET = "market://details?id=com.game";

    @Before
    public void ready() {
        // Each test calls the util's static methods, so it is first bound to this test's activity.
        BsPatchUtil.init(activity);
    }

    /** Android can open this intent with an app of the given package. */
    private void resolves(String uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(pkg);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // An intent with no package still needs an owning activity in its resolution, so a
        // placeholder package name fills in when `pkg` is null.
        info.activityInfo.packageName = pkg == null ? "com.browser" : pkg;
        info.activityInfo.name = "Viewer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void installOpensTheApkThroughTheProvider() throws Exception {
        // The APK must lie under `getInstallPath` for the provider to map it; the URI expected
        // below ends in its `/apk/new.apk` path.
        File apk = new File(BsPatchUtil.getInstallPath(), "new.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        assertTrue(BsPatchUtil.InstallApk(apk.getPath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.quavedor.unitybridge.BsPatchProvider/apk/new.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The read grant lets the receiving installer open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A file outside the provider's folders can't be shared.
        assertFalse(BsPatchUtil.InstallApk("/tmp/elsewhere.apk"));
    }

    @Test
    public void installPermissionAndItsSettingsPage() {
        // The shadow's answer to `canRequestPackageInstalls` is flipped, and the check is expected
        // to follow it each time.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertFalse(BsPatchUtil.checkIsHaveInstallPermission());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(BsPatchUtil.checkIsHaveInstallPermission());

        assertTrue(BsPatchUtil.settingUnknownApp());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The settings page is started for a result with request code 10012, and its data names
        // the app's own package.
        assertEquals(10012, started.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.intent.getAction());
        assertEquals("package:com.quavedor.unitybridge", started.intent.getData().toString());
    }

    @Test
    public void storeLinksFallBackInOrder() {
        // With activity checking on, starting an intent that nothing resolves fails, so an
        // unresolved link is expected to return false rather than appear started.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(BsPatchUtil.startActivityIntent(MARKET, "com.store.one"));
        resolves(MARKET, "com.store.one");
        assertTrue(BsPatchUtil.startActivityIntent(MARKET, "com.store.one"));
        assertEquals("com.store.one", shadowOf(activity).getNextStartedActivity().getPackage());
        resolves(MARKET, null);
        // An empty package is expected to produce an intent with no package set, which the
        // package-less resolution registered just above matches.
        assertTrue(BsPatchUtil.startActivityIntent(MARKET, ""));
        assertNull(shadowOf(activity).getNextStartedActivity().getPackage());

        // A package-less market link already resolves at this point, yet this call is expected to
        // fail, so only the named stores and the web URL are tried. Traced below: the web URL
        // alone works (88), store y beats the URL (91), and a resolvable first store beats both
        // (93).
        assertFalse(BsPatchUtil.openAssignShop("com.game", "com.store.x", "com.store.y", ""));
        assertFalse(BsPatchUtil.openAssignShop("com.game", "com.store.x", "", "https://shop.test/game"));
        resolves("https://shop.test/game", null);
        assertTrue(BsPatchUtil.openAssignShop("com.game", "com.store.x", "com.store.y", "https://shop.test/game"));
        assertEquals("https://shop.test/game", shadowOf(activity).getNextStartedActivity().getDataString());
        resolves(MARKET, "com.store.y");
        assertTrue(BsPatchUtil.openAssignShop("com.game", "com.store.x", "com.store.y", "https://shop.test/game"));
        assertEquals("com.store.y", shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(BsPatchUtil.openAssignShop("com.game", "com.store.one", "com.store.y", ""));
        assertEquals("com.store.one", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}

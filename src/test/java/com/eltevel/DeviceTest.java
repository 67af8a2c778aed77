/*
 * Checks the device and app queries of KLNative, DeviceInfo and KLOaid under Robolectric:
 * orientation switching, package facts and signature data, Android ID, emulator detection, phone
 * identifiers before and after READ_PHONE_STATE is refused, the Android ID record file, the ad id
 * lookup order, and the OAID result sent to Unity. Each test runs after UnityLaunch, so replies
 * land in UnityPlayer.messages. Settings values are written through the activity's
 * ContentResolver, which the helpers read.
 */
package com.eltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dravonex.oaid.KLOaid;
import com.eltevel.base.KLNative;
import com.eltevel.old.DeviceInfo;
import com.hjq.permissions.XXPermissions;
import com.quavedor.script.KLCall;
import com.quavedor.script.KLPermission;
import com.quavedor.start.UnityTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;

public class DeviceTest extends UnityTestBase {

    /**
     * Resolver of the launched activity, used to write the Settings values the helpers read.
     */
    private ContentResolver resolver;

    @Before
    public void unityLaunched() {
        KLCall.UnityLaunch();
        resolver = activity.getContentResolver();
    }

    /** The user refuses READ_PHONE_STATE for ever. */
    private void denyPhoneForEver() {
        // Marks the permission denied, requests it, idles so the XXPermissions fragment is
        // attached, then hands that fragment an empty result on request code 1025; with no
        // rationale set, the refusal is expected to count as permanent.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        KLPermission.ReqPermission("{\"list\":[\"" + Manifest.permission.READ_PHONE_STATE + "\"]}");
        idle();
        activity.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG)
                .onRequestPermissionsResult(1025, new String[0], new int[0]);
        // The second idle runs whatever the fragment posts in response.
        idle();
    }

    @Test
    public void orientationChangesOnlyFromTheOther() {
        // Already in portrait under the default qualifiers, SetPortrait leaves the orientation
        // unspecified; it acts only when switching from the other orientation.
        KLNative.SetPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        KLNative.SetLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // "+land" puts the configuration in landscape, so SetPortrait now requests portrait.
        RuntimeEnvironment.setQualifiers("+land");
        KLNative.SetPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void appFacts() throws Exception {
        assertEquals(1, KLNative.GetVersionCode());
        assertEquals("1.0.0", KLNative.GetVersionName());
        assertEquals("VIVO_APP_ID_PLACEHOLDER", KLNative.GetAppMetadata("vivo_app_id"));
        // A missing metadata key yields the four-letter string "null", not a null reference.
        assertEquals("null", KLNative.GetAppMetadata("missing_key"));
        assertEquals("UnityBridge", KLNative.GetAppName());
        assertEquals("com.quavedor.unitybridge", KLNative.GetPackageName());
        assertEquals("1.0.0", KLNative.SdklVersion());
        assertEquals("支持的版本额额", new JSONObject(KLNative.SdkSupport()).getString("SdkSupport"));

        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // GetSignData is expected to join the signatures' hex strings in order: "0a0b" + "0c" =
        // "0a0b0c".
        info.signatures = new Signature[]{new Signature("0a0b"), new Signature("0c")};
        assertEquals("0a0b0c", KLNative.GetSignData());
    }

    @Test
    public void deviceFacts() {
        assertEquals("", KLNative.GetAndroidId());
        // Written through Settings.System under the ANDROID_ID key name, and GetAndroidId is
        // expected to pick it up.
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", KLNative.GetAndroidId());

        assertFalse(KLNative.IsEmulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu:15");
        assertTrue(KLNative.IsEmulator());

        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setImei("860000000000001");
        shadowOf(tm).setDeviceId("A0000000000001");
        // Granting the permission lets both KLNative and DeviceInfo read the shadow identifiers.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", KLNative.GetIMEI());
        assertEquals("A0000000000001", KLNative.GetDeviceId());
        // DeviceInfo needs init with the activity before its getters are used.
        DeviceInfo.init(activity);
        assertEquals("860000000000001", DeviceInfo.getIMEI());
        assertEquals("A0000000000001", DeviceInfo.getDeviceId());

        denyPhoneForEver();
        assertEquals("", KLNative.GetIMEI());
        assertEquals("", KLNative.GetDeviceId());
        assertEquals("", DeviceInfo.getIMEI());
        // After a permanent refusal the getters differ: KLNative gives "" for both, DeviceInfo
        // gives "" for the IMEI but null for the device id.
        assertNull(DeviceInfo.getDeviceId());
    }

    @Test
    public void androidIdFallsBackToTheRecord() throws Exception {
        // fpath is a private static, read by reflection so the test can delete the record file for
        // a clean start and create its parent directory.
        Field path = DeviceInfo.class.getDeclaredField("fpath");
        path.setAccessible(true);
        File record = new File((String) path.get(null));
        record.delete();
        record.getParentFile().mkdirs();

        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, "id-7");
        DeviceInfo.init(activity);
        assertEquals("id-7", DeviceInfo.getAndroidId());
        // With Settings now empty, the id still comes back as "id-7", read from the record written
        // during init; once the file is deleted, the result is "".
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, "");
        assertEquals("id-7", DeviceInfo.getAndroidId());
        record.delete();
        assertEquals("", DeviceInfo.getAndroidId());
    }

    @Test
    public void cnAdIdTakesSettingsThenPreferences() {
        DeviceInfo.init(activity);
        // With neither source holding a value, the result is "".
        assertEquals("", DeviceInfo.getCNAdId());
        // The preferences file is the package name plus "_dna", and the same key string is used in
        // both sources as it stands.
        activity.getSharedPreferences(activity.getPackageName() + "_dna", Context.MODE_PRIVATE)
                .edit().putString("ZHVzY2Lk", "from-prefs").commit();
        assertEquals("from-prefs", DeviceInfo.getCNAdId());
        // A Settings value wins over the preferences value.
        Settings.System.putString(resolver, "ZHVzY2Lk", "from-settings");
        assertEquals("from-settings", DeviceInfo.getCNAdId());
    }

    @Test
    public void oaidComesThroughTheIdService() throws Exception {
        // Clears the cached OAID left by earlier tests so the first getter reads "".
        setStatic(KLOaid.class, "mOaidVal", "");
        assertEquals("", KLOaid.GetOaid());

        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2");
        // InitOaid posts its result; idling delivers the tagged UBackFunc event whose support flag
        // and OAID are checked.
        KLOaid.InitOaid();
        idle();
        JSONObject event = lastEvent("EOAID_GET_KEY__kl_event_back_tag__");
        assertTrue(event.getBoolean("support"));
        String oaid = event.getString("OAID");
        assertFalse(oaid.isEmpty());
        // The same OAID must come back from all three getters.
        assertEquals(oaid, KLOaid.GetOaid());
        assertEquals(oaid, KLOaid.GetDeviceOaid());
        assertEquals(oaid, DeviceInfo.getOAID());

        // No ANDROID_ID: not supported, with an empty OAID.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, null);
        // Re-init after ANDROID_ID is set to null is expected to report no support and clear the
        // cached value.
        KLOaid.InitOaid();
        idle();
        assertFalse(lastEvent("EOAID_GET_KEY__kl_event_back_tag__").getBoolean("support"));
        assertEquals("", KLOaid.GetOaid());
    }
}

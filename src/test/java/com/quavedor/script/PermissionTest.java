/*
 * Drives KLPermission through the XXPermissions request fragment to check permission status
 * queries, request results sent to Unity, and the app-settings dialog. answer() plays the system's
 * reply to an open request, setting the granted state and the rationale flag before calling the
 * fragment back. Results are read from UBackFunc messages tagged REQ or SET. Their klStatus is
 * pinned as 0 for granted, 4 for denied with a rationale and 3 for denied without one; in the
 * settings flow it is 0 when all are granted on return and 1 otherwise.
 */
package com.quavedor.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.hjq.permissions.XXPermissions;
import com.quavedor.start.UnityTestBase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

public class PermissionTest extends UnityTestBase {

    /**
     * KLPermission takes its argument as JSON with a "list" array of permission names.
     */
    private static final String CAMERA = "{\"list\":[\"" + Manifest.permission.CAMERA + "\"]}";
    private static final String AUDIO = "{\"list\":[\"" + Manifest.permission.RECORD_AUDIO + "\"]}";
    /**
     * klevent tags that tell request results from settings-dialog results.
     */
    private static final String REQ = "EREQ_PERMISSION_KEY__kl_event_back_tag__";
    private static final String SET = "ESET_PERMISSION_KEY__kl_event_back_tag__";

    private ShadowApplication app;

    @Before
    public void unityLaunched() {
        KLCall.UnityLaunch();
        app = shadowOf(activity.getApplication());
    }

    /** Android answers the open request: grant or deny, with or without a rationale next time. */
    private void answer(boolean grant, boolean rationale, String... permissions) {
        // Idling first makes sure the request's fragment is attached before it is answered.
        idle();
        if (grant) {
            app.grantPermissions(permissions);
        } else {
            app.denyPermissions(permissions);
        }
        for (String permission : permissions) {
            // The rationale flag decides the kind of refusal: false after a denial makes it count
            // as permanent, and true leaves it open.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG);
        // The results array is all zeros whatever grant says; the deny cases show the outcome
        // follows the grant state set above.
        fragment.onRequestPermissionsResult(1025, permissions, new int[permissions.length]);
        idle();
    }

    @Test
    public void grantedNeverAskedAndForeverDenied() throws Exception {
        app.grantPermissions(Manifest.permission.CAMERA);
        assertTrue(KLPermission.IsGranted(CAMERA));
        assertTrue(KLPermission.HasPermissions(CAMERA));

        // Never asked: not granted, yet not denied for ever.
        assertFalse(KLPermission.IsGranted(AUDIO));
        assertFalse(KLPermission.IsForeverDenied(AUDIO));
        // HasPermissions, given JSON or a List, is true for a permission never asked even though
        // it is not granted; it turns false only once the permission is denied for good, below.
        assertTrue(KLPermission.HasPermissions(Collections.singletonList(Manifest.permission.RECORD_AUDIO)));

        KLPermission.ReqPermission(AUDIO);
        // Denied with no rationale, the permission becomes permanently denied.
        answer(false, false, Manifest.permission.RECORD_AUDIO);
        assertTrue(KLPermission.IsForeverDenied(AUDIO));
        assertFalse(KLPermission.HasPermissions(AUDIO));
        assertFalse(KLPermission.HasPermissions(Collections.singletonList(Manifest.permission.RECORD_AUDIO)));

        // SYSTEM_ALERT_WINDOW and REQUEST_INSTALL_PACKAGES are classed as special, CAMERA is not.
        assertTrue(KLPermission.IsSpecial(Manifest.permission.SYSTEM_ALERT_WINDOW));
        assertTrue(KLPermission.IsSpecial(Manifest.permission.REQUEST_INSTALL_PACKAGES));
        assertFalse(KLPermission.IsSpecial(Manifest.permission.CAMERA));
    }

    @Test
    public void requestGrantDenyAndDenyForEver() throws Exception {
        KLPermission.ReqPermission(CAMERA);
        answer(true, false, Manifest.permission.CAMERA);
        JSONObject granted = lastEvent(REQ);
        assertEquals(0, granted.getInt("klStatus"));
        // per_list carries the granted permissions as JSON array text inside a string.
        assertEquals("[\"android.permission.CAMERA\"]", granted.getString("per_list"));

        KLPermission.ReqPermission(AUDIO);
        // Denied with a rationale gives status 4 and does not count as a permanent refusal.
        answer(false, true, Manifest.permission.RECORD_AUDIO);
        assertEquals(4, lastEvent(REQ).getInt("klStatus"));
        assertFalse(KLPermission.IsForeverDenied(AUDIO));

        KLPermission.ReqPermission(AUDIO);
        // The same denial without a rationale gives status 3.
        answer(false, false, Manifest.permission.RECORD_AUDIO);
        assertEquals(3, lastEvent(REQ).getInt("klStatus"));

        // Already granted: answered at once.
        UnityPlayer.messages.clear();
        // With the messages cleared first, the event read below can only come from this call,
        // answered without any fragment reply.
        KLPermission.ReqPermission(CAMERA);
        idle();
        assertEquals(0, lastEvent(REQ).getInt("klStatus"));
    }

    @Test
    public void settingsDialogHintsAndAnswers() throws Exception {
        // With two permissions, the message names both, in list order, and ends with a trailing
        // space.
        KLPermission.SetPermissionDialog("{\"list\":[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("授权提醒", shadowOf(dialog).getTitle().toString());
        assertEquals("获取权限失败，请手动授予相机权限、麦克风权限 ", shadowOf(dialog).getMessage().toString());

        // The positive button opens the app-details settings screen for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Both permissions are granted while away and the screen returns RESULT_CANCELED; the
        // status follows the grant state, not the result code.
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(0, lastEvent(SET).getInt("klStatus"));

        // An empty list gives the generic message with no permission names.
        KLPermission.SetPermissionDialog("{\"list\":[]}");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取权限失败，请手动授予权限", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // READ_PHONE_STATE is never granted here, so coming back from settings yields status 1.
        KLPermission.SetPermissionDialog("{\"list\":[\"android.permission.READ_PHONE_STATE\"]}");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, lastEvent(SET).getInt("klStatus"));
    }
}

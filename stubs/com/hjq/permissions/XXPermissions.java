/*
 * Small working replacement for a permission library that no registry here serves: checks,
 * requests and the settings page over Android's own permission calls, with only the members that
 * KLPermission calls. Requests and the settings page run through a headless fragment on the
 * activity, which hands the answer to the callback and removes itself.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    /** The tag of the headless fragment while a request or the settings page is open. */
    public static final String FRAGMENT_TAG = "XXPermissions";

    private static final List<String> SPECIAL = Arrays.asList(
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            "android.permission.NOTIFICATION_SERVICE",
            Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE,
            Manifest.permission.PACKAGE_USAGE_STATS,
            Manifest.permission.SCHEDULE_EXACT_ALARM,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY);

    private final Context mContext;
    private List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(List<String> permissions) {
        mPermissions = new ArrayList<>(permissions);
        return this;
    }

    /** Granted at once when all are; otherwise Android is asked for those not granted. */
    public void request(OnPermissionCallback callback) {
        if (isGranted(mContext, mPermissions)) {
            callback.onGranted(mPermissions, true);
            return;
        }
        // The library finds the activity behind the given context, but this cast throws
        // ClassCastException whenever with() got a context that is not an Activity.
        Activity activity = (Activity) mContext;
        List<String> ask = new ArrayList<>();
        for (String permission : mPermissions) {
            // Special permissions never join the Android request, and no settings page opens for
            // them, unlike the library, which sends the user to each one's own page; a missing
            // special permission simply comes back in onDenied.
            if (!isSpecial(permission) && !isGranted(activity, permission)) {
                ask.add(permission);
            }
        }
        SharedPreferences.Editor asked = asked(activity).edit();
        for (String permission : ask) {
            asked.putBoolean(permission, true);
        }
        asked.apply();
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = mPermissions;
        fragment.ask = ask.toArray(new String[0]);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSpecial(String permission) {
        return SPECIAL.contains(permission);
    }

    /** A listed permission is denied, was asked for before, and Android shows no rationale. */
    public static boolean isPermanentDenied(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (!isSpecial(permission) && !isGranted(activity, permission)
                    && asked(activity).getBoolean(permission, false)
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** Opens this app's settings page; on return the callback hears whether all are granted. */
    public static void startPermissionActivity(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.pageCallback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static SharedPreferences asked(Context context) {
        return context.getSharedPreferences("xx_permissions_asked", Context.MODE_PRIVATE);
    }

    private static boolean isGranted(Context context, String permission) {
        switch (permission) {
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return Settings.canDrawOverlays(context);
            case Manifest.permission.WRITE_SETTINGS:
                return Settings.System.canWrite(context);
            case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                return Build.VERSION.SDK_INT < 26 || context.getPackageManager().canRequestPackageInstalls();
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                return Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager();
            case "android.permission.NOTIFICATION_SERVICE":
                return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
            case Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE:
                String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
                return listeners != null && listeners.contains(context.getPackageName());
            case Manifest.permission.PACKAGE_USAGE_STATS:
                return context.getSystemService(AppOpsManager.class).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            case Manifest.permission.SCHEDULE_EXACT_ALARM:
                return Build.VERSION.SDK_INT < 31 || context.getSystemService(AlarmManager.class).canScheduleExactAlarms();
            case Manifest.permission.ACCESS_NOTIFICATION_POLICY:
                return context.getSystemService(NotificationManager.class).isNotificationPolicyAccessGranted();
            default:
                return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /** Headless fragment that asks Android, or opens the settings page, and hands the answer on. */
    public static final class PermissionFragment extends Fragment {
        private static final int REQUEST_CODE = 1025;

        List<String> permissions;
        String[] ask;
        OnPermissionCallback callback;
        OnPermissionPageCallback pageCallback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (pageCallback != null) {
                // This always opens the app details page, whereas the library picks the settings
                // page that fits the listed permissions.
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getActivity().getPackageName())), REQUEST_CODE);
            } else if (ask.length == 0) {
                // Only special permissions are missing: they are granted on their own pages.
                onRequestPermissionsResult(REQUEST_CODE, ask, new int[0]);
            } else {
                requestPermissions(ask, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                (isGranted(activity, permission) ? granted : denied).add(permission);
            }
            finish();
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, isPermanentDenied(activity, denied));
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean granted = isGranted(getActivity(), permissions);
            finish();
            if (granted) {
                pageCallback.onGranted();
            } else {
                pageCallback.onDenied();
            }
        }

        private void finish() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

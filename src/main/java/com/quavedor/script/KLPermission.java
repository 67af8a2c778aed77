/*
 * Wraps the XXPermissions library for the Unity side. Permission lists arrive as JSON text of the
 * form {"list":[...]} and are checked for grant or permanent denial, requested from the user, or
 * sent to the system settings page after an explanatory dialog. The checks return booleans
 * directly, while the request and settings flows answer later through KLBack.UBackFunc, tagged
 * with a request or a settings event name and carrying klStatus and klMsg. init must run before
 * the checks and the request, since they use the stored Context and Activity; the dialog uses
 * KLTool.getActivity() instead. The dialog text comes from mapping each permission to a group
 * label.
 */
package com.quavedor.script;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionPageCallback;
import com.hjq.permissions.XXPermissions;
import com.quavedor.utilslib.KLEventName;
import com.quavedor.utilslib.KLLog;
import com.quavedor.utilslib.KLTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限
 */
public class KLPermission {
    /**
     * Manifest permission names offered as constants; the hint builder below matches literal
     * strings instead.
     */
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    /**
     * Key of the array inside every JSON parameter, e.g. {"list":["android.permission.CAMERA"]};
     * HasPermissions(List) builds the same shape.
     */
    private static final String LIST_KEY = "list";
    private static Context mContext;
    private static Activity mActivity;

    /**
     * Stores both references for the later static calls; until this runs they are null.
     */
    public static void init(Activity activity, Context context) {
        mContext = context;
        mActivity = activity;
    }

    public static boolean IsGranted(String param) {
        // The JSON is turned into a list first, and XXPermissions then checks that list against
        // the stored Context.
        List<String> list = KLTool.jsonToList(param, LIST_KEY);
        return XXPermissions.isGranted(mContext, list);
    }

    public static boolean IsSpecial(String per) {
        // Takes one raw permission name, not the JSON form the other methods use.
        return XXPermissions.isSpecial(per);
    }

    public static boolean IsForeverDenied(String param) {
        List<String> list = KLTool.jsonToList(param, LIST_KEY);
        // Uses the stored Activity rather than the Context, because telling permanent denial apart
        // relies on Activity-level rationale checks.
        return XXPermissions.isPermanentDenied(mActivity, list);
    }

    /**
     * Status codes sent back: 0 all granted, 1 some granted, 3 permanently denied, 4 denied; no
     * code 2 is produced. Each result goes through __reqBack with the list XXPermissions passed to
     * that callback.
     */
    public static void ReqPermission(String param) {
        List<String> list = KLTool.jsonToList(param, LIST_KEY);
        // Requests against the stored Context; the callbacks run later, after the user answers the
        // system prompt.
        XXPermissions.with(mContext).permission(list).request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    KLPermission.__reqBack(0, "获得权限成功", permissions);
                } else {
                    KLPermission.__reqBack(1, "获得权限部分成功", permissions);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                KLLog.error("NO", permissions, never);
                // never is the library's permanent-denial flag; Unity can react to status 3 by
                // calling SetPermissionDialog to send the user to settings.
                if (never) {
                    KLPermission.__reqBack(3, "获得权限永久拒绝", permissions);
                } else {
                    KLPermission.__reqBack(4, "获得权限失败", permissions);
                }
            }
        });
    }

    private static void __reqBack(int state, String oper, List<String> permissions) {
        // Payload example:
        // {"klStatus":0,"klMsg":"获得权限成功","per_list":"[\"android.permission.CAMERA\"]"}; per_list
        // is a string holding JSON text, not a nested array, so Unity must parse it a second time.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KLBack.Key_Status, state);
            jsonObject.put(KLBack.Key_Msg, oper);
            jsonObject.put("per_list", KLTool.listToJsonArr(permissions).toString());
        } catch (JSONException ignored) {
        }
        // UBackFunc adds the klevent tag and sends the object to Unity's UBackFunc method.
        KLBack.UBackFunc(jsonObject, KLEventName.EREQ_PERMISSION_KEY);

    }

    public static void SetPermissionDialog(String param) {
        Activity activity = KLTool.getActivity();
        // Nothing is shown and nothing is reported without a live Activity, since a dialog cannot
        // be attached to a finishing or destroyed one; isDestroyed exists only from API 17, so
        // below that only isFinishing is checked.
        if (activity == null || activity.isFinishing() || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && activity.isDestroyed())) {
            return;
        }
        List<String> list = KLTool.jsonToList(param, LIST_KEY);
        // The dialog has only a positive button; closing it any other way, such as with the back
        // key, sends no result to Unity.
        new AlertDialog.Builder(activity)
                .setTitle("授权提醒")
                .setMessage(__getPermissionHint(list))
                .setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before leaving for settings so the dialog is not still on
                        // screen when the user returns.
                        dialog.dismiss();
                        // Opens the settings page for the same list; after the user comes back, 0
                        // means granted and 1 means denied, reported with the settings event name.
                        XXPermissions.startPermissionActivity(activity, list, new OnPermissionPageCallback() {
                            @Override
                            public void onGranted() {
                                KLLog.error("设置授权结果OK", list);
                                KLPermission.__setBack(0, "设置权限成功");
                            }

                            @Override
                            public void onDenied() {
                                KLLog.error("设置授权结果NO", list);
                                KLPermission.__setBack(1, "设置权限失败");
                            }
                        });
                    }
                })
                .show();
    }

    private static void __setBack(int state, String msg) {
        // Same shape as __reqBack but without per_list.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KLBack.Key_Status, state);
            jsonObject.put(KLBack.Key_Msg, msg);
        } catch (JSONException ignored) {
        }
        KLBack.UBackFunc(jsonObject, KLEventName.ESET_PERMISSION_KEY);
    }

    public static boolean HasPermissions(String param) {
        // False only when the list is not fully granted and is also reported as permanently
        // denied; true means it is either granted or may still be requested with ReqPermission.
        return IsGranted(param) || !IsForeverDenied(param);
    }

    public static boolean HasPermissions(List<String> list) {
        // Wraps the list into the {"list":[...]} form so the JSON overload can be reused; an empty
        // list gives {"list":[]}.
        JSONObject map = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                jsonArray.put(list.get(i));
            }
            map.put(LIST_KEY, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HasPermissions(map.toString());
    }

    /**
     * 获取授权的权限提示
     */
    private static String __getPermissionHint(List<String> permissions) {
        // 收集同一组中的权限
        List<String> hints = new ArrayList<>();
        // A null or empty list gets the generic message with no group label.
        if (permissions == null || permissions.isEmpty()) {
            return "获取权限失败，请手动授予权限";
        }
        //遍历权限集合中的权限
        for (String permission : permissions) {
            // Each known name adds its group label once, in first-seen order; names not listed
            // here add nothing.
            switch (permission) {
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                case "android.permission.MANAGE_EXTERNAL_STORAGE":
                    if (!hints.contains("存储权限")) {
                        hints.add("存储权限");
                    }
                    break;
                case "android.permission.CAMERA":
                    if (!hints.contains("相机权限")) {
                        hints.add("相机权限");
                    }
                    break;
                case "android.permission.RECORD_AUDIO":
                    if (!hints.contains("麦克风权限")) {
                        hints.add("麦克风权限");
                    }
                    break;
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                case "android.permission.ACCESS_BACKGROUND_LOCATION":
                    // 未申请前台定位权限时，提示后台定位
                    String locationHintText = "定位权限";
                    // The label depends on the whole list, not only on this entry: with fine or
                    // coarse location present, background location shares the plain location
                    // label, while background alone gets its own. E.g. fine plus background gives
                    // one 定位权限, background alone gives 后台定位权限.
                    if ((permissions.contains("android.permission.ACCESS_FINE_LOCATION")
                            || permissions.contains("android.permission.ACCESS_COARSE_LOCATION"))) {
                        locationHintText = "定位权限";
                    } else {
                        locationHintText = "后台定位权限";
                    }
                    if (!hints.contains(locationHintText)) {
                        hints.add(locationHintText);
                    }
                    break;
                case "android.permission.BLUETOOTH_SCAN":
                case "android.permission.BLUETOOTH_CONNECT":
                case "android.permission.BLUETOOTH_ADVERTISE":
                    // The nearby-device label is added only on API 31 and above; on older systems
                    // these names add no label.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (!hints.contains("附近的设备权限")) {
                            hints.add("附近的设备权限");
                        }
                    }
                    break;
                case "android.permission.READ_PHONE_STATE":
                case "android.permission.CALL_PHONE":
                case "com.android.voicemail.permission.ADD_VOICEMAIL":
                case "android.permission.USE_SIP":
                case "android.permission.READ_PHONE_NUMBERS":
                case "android.permission.ANSWER_PHONE_CALLS":
                    if (!hints.contains("电话权限")) {
                        hints.add("电话权限");
                    }
                    break;
                case "android.permission.GET_ACCOUNTS":
                case "android.permission.READ_CONTACTS":
                case "android.permission.WRITE_CONTACTS":
                    if (!hints.contains("通讯录权限")) {
                        hints.add("通讯录权限");
                    }
                    break;
                case "android.permission.READ_CALENDAR":
                case "android.permission.WRITE_CALENDAR":
                    if (!hints.contains("日历权限")) {
                        hints.add("日历权限");
                    }
                    break;
                case "android.permission.READ_CALL_LOG":
                case "android.permission.WRITE_CALL_LOG":
                case "android.permission.PROCESS_OUTGOING_CALLS":
                    String info = "电话权限";
                    // From API 29 the call log gets its own label; below that it uses 电话权限, which
                    // merges with the phone group, e.g. READ_PHONE_STATE plus READ_CALL_LOG on API
                    // 28 yields a single 电话权限.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        info = "通话记录权限";
                    }
                    if (!hints.contains(info)) {
                        hints.add(info);
                    }
                    break;
                case "android.permission.BODY_SENSORS":
                    if (!hints.contains("身体传感器权限")) {
                        hints.add("身体传感器权限");
                    }
                    break;
                case "android.permission.ACTIVITY_RECOGNITION":
                    if (!hints.contains("健身运动权限")) {
                        hints.add("健身运动权限");
                    }
                    break;
                case "android.permission.READ_SMS":
                case "android.permission.SEND_SMS":
                case "android.permission.RECEIVE_SMS":
                case "android.permission.RECEIVE_MMS":
                case "android.permission.RECEIVE_WAP_PUSH":
                    if (!hints.contains("短信权限")) {
                        hints.add("短信权限");
                    }
                    break;
                case "android.permission.REQUEST_INSTALL_PACKAGES":
                    if (!hints.contains("安装应用权限")) {
                        hints.add("安装应用权限");
                    }
                    break;
                case "android.permission.SYSTEM_ALERT_WINDOW":
                    if (!hints.contains("悬浮窗权限")) {
                        hints.add("悬浮窗权限");
                    }
                    break;
                case "android.permission.WRITE_SETTINGS":
                    if (!hints.contains("系统设置权限")) {
                        hints.add("系统设置权限");
                    }
                    break;
                case "android.permission.NOTIFICATION_SERVICE":
                    if (!hints.contains("通知栏权限")) {
                        hints.add("通知栏权限");
                    }
                    break;
                // Shares the notification label with the case above, so both names together still
                // give one label.
                case "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE":
                    if (!hints.contains("通知栏权限")) {
                        hints.add("通知栏权限");
                    }
                    break;
                case "android.permission.PACKAGE_USAGE_STATS":
                    if (!hints.contains("查看使用情况权限")) {
                        hints.add("查看使用情况权限");
                    }
                    break;
                case "android.permission.SCHEDULE_EXACT_ALARM":
                    if (!hints.contains("查看闹钟提醒权限")) {
                        hints.add("查看闹钟提醒权限");
                    }
                    break;
                case "android.permission.ACCESS_NOTIFICATION_POLICY":
                    if (!hints.contains("勿扰权限")) {
                        hints.add("勿扰权限");
                    }
                    break;
            }
        }
        // Labels are joined with 、, e.g. storage and camera give "获取权限失败，请手动授予存储权限、相机权限 " with a
        // trailing space from the append.
        if (!hints.isEmpty()) {
            StringBuilder hintBuilder = new StringBuilder();
            for (String hint : hints) {
                if (hintBuilder.length() == 0) {
                    hintBuilder.append(hint);
                } else {
                    hintBuilder.append("、").append(hint);
                }
            }
            return String.format("获取权限失败，请手动授予%s", hintBuilder.append(" ").toString());
        } else {
            // Reached when the list had entries but none matched a known name.
            return "获取权限失败，请手动授予权限";
        }
    }
}

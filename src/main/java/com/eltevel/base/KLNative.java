/*
 * Exposes app and device facts to callers as plain strings, ints or booleans, all through static
 * methods. init must run first: it stores the activity and context in static fields, and most
 * methods read through those fields and would throw a NullPointerException before it. The Build
 * readers, IsEmulator, GetSignData, SdkSupport and SdklVersion do not depend on init. Lookups that
 * fail fall back to "" or 0 rather than throwing. The telephony reads first check READ_PHONE_STATE
 * through KLPermission and return "" without it.
 */
package com.eltevel.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.eltevel.old.NativeInterface;
import com.quavedor.script.KLPermission;
import com.quavedor.utilslib.KLTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KLNative {


    /**
     * mActivity is used only by the orientation methods, and mContext by the package, telephony
     * and settings lookups; init overwrites both on each call.
     */
    private static Activity mActivity;
    private static Context mContext;

    public static void init(Activity activity,Context context)
    {
        mActivity = activity;
        mContext = context;
    }

    //横屏
    public static void SetLandscape(){
        // A new orientation is requested only when the current configuration is the opposite one,
        // so a call that is already in the target orientation, or in an undefined one, changes
        // nothing.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    //竖屏
    public static void SetPortrait(){
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static int GetVersionCode(){
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi;
        // Stays 0 when the package lookup fails, so callers get 0 instead of an exception.
        int versionCode = 0;
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String GetVersionName(){
        String versionName = "";
        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            // A null or empty versionName gives "". An exception also gives "", because the
            // assignment never completes and versionName keeps its initial "".
            if (versionName != null && versionName.length() > 0)
            {
                return versionName;
            }
            return "";
        } catch (Exception e) {
        }
        return versionName;
    }

    public static String GetAppMetadata(String key){
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf(Object) turns a missing key into the text "null", not "". A numeric
            // entry such as 123 becomes "123". If the manifest has no meta-data at all, metaData
            // is null and the resulting exception is caught, giving "".
            return String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String GetSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String GetSystemModel(){
        return Build.MODEL;
    }

    public static String GetDeviceBrand(){
        return Build.BRAND;
    }

    public static String GetPackageName(){
        return mContext.getPackageName();
    }

    public static String GetIMEI(){
        List<String> permissionCheckList = new ArrayList<String>();
        permissionCheckList.add(Manifest.permission.READ_PHONE_STATE);
        // Without READ_PHONE_STATE this returns "" before TelephonyManager is touched.
        boolean is1005 = KLPermission.HasPermissions(permissionCheckList);
        if(!is1005){
            return "";
        }

        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        if(tm != null){
            String getImei = tm.getImei();
            // A null or empty IMEI is normalised to "".
            imei = TextUtils.isEmpty(getImei)?"":getImei;
        }

        return imei;
    }

    public static String GetDeviceId(){
        List<String> permissionCheckList = new ArrayList<String>();
        permissionCheckList.add(Manifest.permission.READ_PHONE_STATE);
        // Uses the same permission gate as GetIMEI; a null or empty device id likewise becomes "".
        boolean is1005 = KLPermission.HasPermissions(permissionCheckList);
        if(!is1005){
            return "";
        }

        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        if(tm != null){
            String getDeviceId = tm.getDeviceId();
            deviceId = TextUtils.isEmpty(getDeviceId)?"":getDeviceId;
        }

        return deviceId;
    }

    public static boolean IsEmulator(){
        // Only the exact string "1" counts as an emulator; any other returned value gives false.
        String checkStr = NativeInterface.CheckEmulatorBuild();
        if(checkStr.equals("1")){
            return true;
        } else {
            return false;
        }
    }

    public static String GetSignData(){
        // Takes its context from KLTool rather than mContext, so it does not rely on init having
        // run.
        Context context = KLTool.getContext();
        StringBuilder builder = new StringBuilder();
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Each signer's hex text is appended with no separator, so two signatures produce one
            // long string.
            for (Signature s : signatures) {
                builder.append(s.toCharsString());
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static synchronized String GetAppName() {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            // labelRes is 0 when the label is a literal string rather than a resource;
            // getString(0) then throws, and the catch returns "".
            int labelRes = pi.applicationInfo.labelRes;
            return mContext.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String GetAndroidId(){
        String androidId = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null or empty values from the settings lookup are mapped to "".
        return TextUtils.isEmpty(androidId)?"":androidId;
    }

    public static String SdkSupport(){
        JSONObject jsonob = new JSONObject();
        try{
            // Builds a fixed one-key JSON object with the key SdkSupport; putOpt skips the entry
            // only when the key or value is null, which neither is here.
            jsonob.putOpt("SdkSupport", "支持的版本额额");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonob.toString();
    }

    public static String SdklVersion(){
        // A hard-coded constant that is not read from the package.
        return "1.0.0";
    }


}

/*
 * Collects device identifiers, with each read gated on a permission check: IS_1005 covers phone
 * state and IS_1007 covers external storage. init must run first. It stores the activity as the
 * context, caches TelephonyManager, and records the Android ID into a file on external storage.
 * getAndroidId later falls back to that file when the settings lookup is empty. getCNAdId tries
 * three sources in turn: a system setting, app-private preferences, and a file on the sdcard.
 * Every permission check is sent to KLPermission.HasPermissions as a JSON string of the form
 * {"list":[...]}.
 */
package com.eltevel.old;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dravonex.oaid.KLOaid;
import com.quavedor.script.KLPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    private static Activity mActivity;
    private static Context mContext;
    /**
     * Set once in init; until then it is null, so the telephony getters that pass their permission
     * check return "" instead of throwing.
     */
    private static TelephonyManager tm;
    /**
     * Computed once at class load from the external storage root. The file holds a single line
     * with the Android ID, written by recordAndroidId and read by getAndroidIdFromSD.
     */
    private final static String fpath = Environment.getExternalStorageDirectory()+"/Android/DiX0lI2d"; //存留id

    public static void init(Activity activity) {
        DeviceInfo.mActivity = activity;
        DeviceInfo.mContext = activity;
        tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Must come after mContext is set, because recordAndroidId calls getAndroidId, which reads
        // mContext.
        recordAndroidId();
    }

    // 系统版本号
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    // 系统型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand(){
        return Build.BRAND;
    }

    // 获取IMEI 1005
    public static String getIMEI() {
        boolean is1005 = IS_1005();
        if(!is1005){
            return "";
        }
        String imei = "";
        if(tm != null){
            String getImei = tm.getImei();
            imei = TextUtils.isEmpty(getImei)?"":getImei;
        }

        return imei;
    }

    // 获取MEID 需要 version>=26平台可用 1005
    public static String getMeid() {
        boolean is1005 = IS_1005();
        if (!is1005) {
            return "";
        }
        String meid = "";
        // getMeid exists only from API 26 (O); on older platforms the result stays "".
        if(tm != null &&Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String getMeid = tm.getMeid();
            meid = TextUtils.isEmpty(getMeid)?"":getMeid;
        }
        return meid;
    }

    //获取SIM序列号 1005
    public static String getSimSerialNumber(){
        boolean is1005 = IS_1005();
        if (!is1005) {
            return "";
        }
        String simSerialNum = "";
        if(tm != null){
            String getSimSerialNum = tm.getSimSerialNumber();
            simSerialNum = TextUtils.isEmpty(getSimSerialNum)?"":getSimSerialNum;
        }
        return simSerialNum;
    }

    //android id
    public static String getAndroidId(){
        String androidId = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(TextUtils.isEmpty(androidId)){
            // The file fallback is used only when the settings value is null or empty.
            androidId = getAndroidIdFromSD();
        }
        return TextUtils.isEmpty(androidId)?"":androidId;
    }
    //android id
    private static String getAndroidIdFromSD(){
        boolean is1007 = IS_1007();
        if (!is1007) {
            return "";
        }
        String androidId = null;
        try {
            File file = new File(fpath);
            // A missing path or a directory at the path logs an error and returns "".
            if (file.isDirectory() || !file.isFile()) {
                Log.e(TAG, "The File doesn't not exist.");
                return "";
            }
            try (InputStream instream = new FileInputStream(file)) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                // Only the first line is read; an empty file or any caught exception leaves null,
                // which getAndroidId turns into "".
                androidId = buffreader.readLine();
            }
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }
    //android id
    private static void recordAndroidId(){
        boolean is1007 = IS_1007();
        if (!is1007) {
            return;
        }
        // getAndroidId may itself fall back to the file. In that case the exists check below
        // returns early, so nothing is rewritten.
        String androidId = getAndroidId();

        if (TextUtils.isEmpty(androidId)) {
            return;
        }
        try {
            File file = new File(fpath);
            // An existing file is never overwritten, so the first recorded value persists across
            // later init calls.
            if (file.exists() && file.isFile()) {
                Log.e(TAG, "The File has already exist.");
                return;
            }
            // 此方式为原文件写入
            file.createNewFile();
            try (FileWriter fileWriter = new FileWriter(file)) {
                // The id is written with no trailing newline; readLine still returns it whole
                // because end of stream ends the line.
                fileWriter.write(androidId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取设备id
    public static String getDeviceId() {
        boolean is1005 = IS_1005();
        if(!is1005){
            // Returns null rather than "" when the permission is missing, unlike the other
            // telephony getters.
            return null;
        }
        String deviceId = "";
        if(tm != null){
            String getDeviceId = tm.getDeviceId();
            deviceId = TextUtils.isEmpty(getDeviceId)?"":getDeviceId;
        }

        return deviceId;
    }

    // 获取CNAdID
    public static String getCNAdId() {
        // The first non-empty source wins, in this order: system setting, preferences, sdcard
        // file. If all three are empty or null, the result is "".
        String cnAdID = getCNAdID1(mContext);
        if (TextUtils.isEmpty(cnAdID)) {
            cnAdID = getCNAdID2(mContext);
        }
        if (TextUtils.isEmpty(cnAdID)) {
            cnAdID = getCNAdID3(mContext);
        }
        return TextUtils.isEmpty(cnAdID) ? "" : cnAdID;
    }

    // 获取CNAdID
    private static String getCNAdID1(Context context) {
        return Settings.System.getString(context.getContentResolver(), "ZHVzY2Lk");
    }

    // 获取CNAdID
    private static String getCNAdID2(Context context) {
        boolean is1005 = IS_1005();
        if(!is1005){
            return null;
        }
        // The preferences file name is the package name followed by "_dna", in private mode.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName()+"_dna", Context.MODE_PRIVATE);
        String cnAdId = prefs.getString("ZHVzY2Lk", "NA");
        // The default "NA" marks a missing key, so a stored value of exactly "NA" is also treated
        // as absent.
        if (cnAdId.equals("NA"))
            return null;

        return cnAdId;
    }

    // 获取CNAdID
    private static String getCNAdID3(Context context) {
        boolean is1005 = IS_1005();
        if(!is1005){
            return null;
        }
        // Needs both the phone-state and the storage checks to pass before reading the file.
        boolean is1007 = IS_1007();
        if(!is1007){
            return null;
        }
        String cnAdID = null;
        try {
            // A fixed path, separate from fpath; it is read the same way, first line only, with
            // null on any failure.
            File file = new File("/sdcard/Android/ZHVzY2Lk");
            if (file.isDirectory() || !file.isFile()) {
                Log.e(TAG, "The File doesn't not exist.");
                return null;
            }
            try (InputStream instream = new FileInputStream(file)) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                cnAdID = buffreader.readLine();
            }
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnAdID;
    }

    // 获取oaid
    public static String getOAID() {
        // KLOaid caches the OAID itself, "" until its callback has run.
        return KLOaid.GetOaid();
    }

    public static boolean IS_1005(){
        JSONObject jsonob = new JSONObject();
        try{
            JSONArray jsonArr = new JSONArray();
            jsonArr.put(Manifest.permission.READ_PHONE_STATE);
            // The permission is wrapped in a {"list":[...]} JSON object because HasPermissions is
            // called with its string form. If a put fails, the object may stay empty and is passed
            // on anyway.
            jsonob.put("list",jsonArr);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return KLPermission.HasPermissions(jsonob.toString());
    }

    public static boolean IS_1007(){
        JSONObject jsonob = new JSONObject();
        try{
            JSONArray jsonArr = new JSONArray();
            jsonArr.put(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Both storage permissions go into one list, and the result of HasPermissions for the
            // whole list decides the check.
            jsonArr.put(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            jsonob.put("list",jsonArr);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return KLPermission.HasPermissions(jsonob.toString());
    }

}

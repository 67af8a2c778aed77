/*
 * Static entry points that start background work and hand off to system screens: APK patching,
 * asset copying and old-APK verification each run as an AsyncTask, while the other methods open
 * the installer, the unknown-sources settings, a store page or a URL. Most methods use the
 * Activity and paths stored by init, so init must run first. Results reach Unity as JSON built by
 * getData, and getMD5 supplies the hex digests the tasks compare.
 */
package com.zenbevio.bspatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class BsPatchUtil {

    static {
        System.loadLibrary("bsPatch");
    }

    /**
     * Native patch step; BsdiffAsyncTask judges its result by the output's MD5.
     */
    public native static int bspatch(String oldPath, String newPath, String patchPath);


    static Activity _activity;
    static String newApkPath;
    static String newApk;


    /**
     * Fixes the output to <external files dir>/apk/new.apk, so each patch run replaces that one
     * file.
     */
    static public void init(Activity activity){
        _activity = activity;
        newApkPath =  _activity.getExternalFilesDir(null).getPath() + "/apk";
        newApk = newApkPath + "/new.apk";
    }

    static public boolean beginPatchInterface(int uuid, String oldApkMd5, String patchApk, String patchApkMd5, String newApkMd5)
    {
        File file = new File(newApkPath);
        if (!file.exists())
            file.mkdirs();


        // Arguments map by position: the installed APK is the old file, patchApk fills the task's
        // newApkPath slot and newApk fills its out slot. Returns false while another patch runs.
        return new BsdiffAsyncTask().BeginAsyncTask(
                String.valueOf(uuid),
                _activity.getApplication().getApplicationInfo().sourceDir,
                oldApkMd5,
                patchApk,
                patchApkMd5,
                newApk,
                newApkMd5);
    }

    static public boolean beginCopyAssets(int uuid, String[] src, String[] desc){
        // The uuid is wrapped in an array because CopyAssets takes String[] parameters; this is
        // always true, as that task has no running guard.
        return new CopyAssets().BeginAsyncTask(_activity, new String[] {String.valueOf(uuid)}, src, desc);
    }

    static public boolean oldApkInterface(int uuid, String oldApkMd5)
    {
        return new OldApkAsyncTask().BeginAsyncTask(
                String.valueOf(uuid),
                _activity.getApplication().getApplicationInfo().sourceDir,
                oldApkMd5);
    }


    static public String getInstallPath(){
        return newApkPath;
    }


    static public boolean checkIsHaveInstallPermission() {

        // From Android 8.0 unknown-source installs are granted per app; earlier versions have no
        // such check here, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return _activity.getPackageManager().canRequestPackageInstalls();
        }
        return true;

    }

    static public boolean settingUnknownApp(){

        try {
            Uri packageURI = Uri.parse("package:" +_activity.getPackageName());
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            // Any failure to open the settings screen is swallowed and reported as false.
            _activity.startActivityForResult(intent, 10012);

            return true;
        }catch (Exception e){

        }
        return false;
    }

    static public boolean InstallApk(String path) {
        try {

            File apkFile = new File(path);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //增加读权限
                String packageName = _activity.getApplication().getPackageName();

                Uri contentUri = FileProvider.getUriForFile(_activity, packageName + ".BsPatchProvider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            }
            _activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("InstallApk", e.toString());
        }


        return false;
    }


    static public boolean startActivityIntent(String packageName, String marketPackage) {
        try {
            // packageName is parsed as a full URI; an empty marketPackage lets any app handle it,
            // and any exception, a null argument included, yields false.
            Uri uri = Uri.parse(packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!marketPackage.equals("")) {
                intent.setPackage(marketPackage);
            }
            _activity.startActivity(intent);
        } catch (Exception e) {
            Log.w("startActivity", e.toString());
            return false;
        }

        return true;
    }

    // 打开地址，地址可能是一个应用商城或者浏览器
    // first，second是应用商城，professionUrl是备用地址
    static public boolean openAssignShop(String packageName, String first, String second, String professionUrl) {

        // Each launch that throws, for example when that store isn't installed, falls through to
        // the next option; an empty second or professionUrl is skipped.
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(first);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _activity.startActivity(intent);

            return true;
        } catch (Exception e1) {

        }

        try {
            if (!second.equals("")) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(second);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _activity.startActivity(intent);

                return true;
            }
        } catch (Exception e2) {
        }

        if (!professionUrl.equals("")) {
            try {
                // 处理正常 url
                Uri webpage = Uri.parse(professionUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _activity.startActivity(intent);
                return true;

            } catch (Exception e2) {
                Log.w("openAssignShop", e2.toString());
                return false;
            }
        }
        else {

            return false;
        }
    }

    /**
     * Example: uuid 3, code -1, progress 100 gives
     * {"Uuid":3,"ErrorCode":-1,"ErrorMsg":"","Progress":100,"ApkPath":""}; "{}" is returned if
     * building fails.
     */
    static public String getData(int uuid, int errorCode, String errorMsg, int progress, String apk) {
        try {
            JSONObject json = new JSONObject();
            json.put("Uuid", uuid);
            json.put("ErrorCode", errorCode);
            json.put("ErrorMsg", errorMsg);
            json.put("Progress", progress);
            json.put("ApkPath", apk);

            return json.toString();
        } catch (Exception e) {

        }

        return "{}";
    }


    public static String getMD5(File file) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");//获取md5摘要对象

            FileInputStream inputStream = new FileInputStream(file);

            DigestInputStream dis = new DigestInputStream(inputStream, instance);

            byte[] buffer = new byte[2048];

            // Reading through dis feeds each byte to the digest, so the loop body stays empty;
            // closing dis also closes the file stream.
            try (dis) {
                while (dis.read(buffer) > 0) ;//通过摘要输入流对象读取文件字节数组，同时摘要对象也会读取到文件字节数组
            }

            byte[] digest = dis.getMessageDigest().digest();//获取md5摘要的字节数组

            StringBuilder builder = new StringBuilder(digest.length * 2);  //优化StringBuilder的初始化容量

            for (byte b : digest) {
                // Masks the sign so each byte is 0..255 and pads to two digits, e.g. 0x0A gives
                // "0a", keeping the result 32 hex characters.
                int i = b & 0xff;
                if (i < 0x10)
                    builder.append("0");
                builder.append(Integer.toHexString(i));
            }

            return builder.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null on any failure, so the tasks' equals checks against an expected digest fail rather
        // than throw.
        return null;
    }



}

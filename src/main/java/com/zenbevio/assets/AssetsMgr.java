/*
 * Lists every leaf path under an asset directory, as a String array or as a JSON array string
 * built from that array. The recursive walk counts any path whose listing is empty as a file and
 * adds it to the shared list, and a path that fails to list is logged and skipped.
 */
package com.zenbevio.assets;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AssetsMgr {

    public static String GetAssetsFileListJson(Activity activity, String dirPath){
        String[] strs = GetAssetsFileList(activity, dirPath);
        JSONArray json = new JSONArray();
        for (String str : strs){
            json.put(str);
        }
        return json.toString();
    }

    public static  String[] GetAssetsFileList(Activity activity, String dirPath) {
        List<String> list = new ArrayList<>();
        GetAssets(activity, list, dirPath);
        String[] result = new String[list.size()];
        return list.toArray(result);
    }

    static private void GetAssets(Activity activity, List<String> list, String dirPath) {
        String[] files;
        try {
            files = activity.getAssets().list(dirPath);
            if (files.length >0) {//如果是目录
                for (String file : files) {
                    // Children are joined as dirPath/name, so results keep the caller's prefix,
                    // e.g. "data" yields "data/a.txt".
                    GetAssets(activity, list, dirPath + "/" + file);
                }
            } else {//如果是文件
                list.add(dirPath);
            }
        } catch (Exception e) {
            Log.w("AssetsMgr", e.toString());
        }
    }



}

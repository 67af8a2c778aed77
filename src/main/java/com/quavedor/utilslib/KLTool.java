package com.quavedor.utilslib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The running main activity, and JSON helpers for Unity's strings.
 */
public class KLTool {

    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static Context getContext() {
        return mActivity;
    }

    public static Application getApplication() {
        return mActivity.getApplication();
    }

    public static Class<?> getMainActivityClass() {
        return mActivity.getClass();
    }

    /**
     * The top-level keys of a JSON object; unparsable text gives an empty map.
     */
    public static Map<String, Object> jsonToMap(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            KLLog.error("jsonToMap", json, e);
        }
        return map;
    }

    /**
     * The strings of the array under key; unparsable text or a missing key gives an empty list.
     */
    public static List<String> jsonToList(String json, String key) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            KLLog.error("jsonToList", json, e);
        }
        return list;
    }

    public static JSONArray listToJsonArr(List<String> list) {
        return new JSONArray(list);
    }
}

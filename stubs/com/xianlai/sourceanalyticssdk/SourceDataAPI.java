/*
 * Small working replacement for the analytics SDK, which no registry serves. It sends nothing: it
 * keeps each tracked event in memory, in order, as {"event", "eventId" (when it has one),
 * "properties", "userId", "oaid"}; the properties are those given, merged with the preset custom
 * properties and parameters for "*" and then for the event's id. Events are kept only once it has
 * started. Its UUID is made once and kept in the app's preferences.
 */
package com.xianlai.sourceanalyticssdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SourceDataAPI {

    private static final SourceDataAPI sInstance = new SourceDataAPI();
    private static final String ALL = "*";

    public final User user = new User();

    private SDConfigOptions mOptions;
    private Context mContext;
    private String mOaid = "";
    private final List<JSONObject> mEvents = new ArrayList<>();
    private final Map<String, JSONObject> mPresetCustom = new HashMap<>();
    private final Map<String, JSONObject> mPresetParam = new HashMap<>();

    public static SourceDataAPI sharedInstance() {
        return sInstance;
    }

    public static void startWithConfigOptions(Context context, SDConfigOptions options) {
        sInstance.mContext = context.getApplicationContext();
        sInstance.mOptions = options;
        if (options.oaid != null) {
            sInstance.mOaid = options.oaid;
        }
    }

    /** The options it was started with, or null before the start. */
    public SDConfigOptions getOptions() {
        return mOptions;
    }

    /** The events kept so far, oldest first. */
    public List<JSONObject> getEvents() {
        return mEvents;
    }

    public void trackEnterPageWithPageId(String pageId, String eventId, JSONArray params) {
        track("$pageEnter", eventId, props("pageId", pageId, "paramArray", params));
    }

    public void trackExitPageWithPageId(String pageId, String eventId) {
        track("$pageExit", eventId, props("pageId", pageId));
    }

    public void trackModuleExposureWithPageId(String pageId, String eventId, JSONArray params) {
        track("$moduleExposure", eventId, props("pageId", pageId, "paramArray", params));
    }

    public void trackModuleClickWithPageId(String pageId, String eventId) {
        track("$moduleClick", eventId, props("pageId", pageId));
    }

    public void presetCustomProperties(JSONObject properties, String eventId) {
        merge(preset(mPresetCustom, eventId), properties);
    }

    public void presetParamProperties(JSONObject params, String eventId) {
        merge(preset(mPresetParam, eventId), params);
    }

    public void trackCustomEvent(String eventType, JSONObject properties) {
        track(eventType, eventType, properties);
    }

    public void trackRegisterWithAccountType(int accountType) {
        track("$register", null, props("accountType", accountType));
    }

    public void trackLoginWithAccountType(int accountType) {
        track("$login", null, props("accountType", accountType));
    }

    public void trackLogout() {
        track("$logout", null, new JSONObject());
    }

    public void trackGameStartWithType(String gameType) {
        track("$gameStart", null, props("gameType", gameType));
    }

    public void trackGameEndWithType(String gameType, int duration, AopConstants.SourceDataGameMatchStatus status) {
        track("$gameEnd", null, props("gameType", gameType, "duration", duration, "status", status.name()));
    }

    public void setOAID(String oaid) {
        mOaid = oaid;
    }

    public void trackAppInstall() {
        track("$AppInstall", null, new JSONObject());
    }

    /** Made on first use and kept in the app's preferences; "" before the start. */
    public String getSourceDataUUID() {
        if (mContext == null) {
            return "";
        }
        SharedPreferences sp = mContext.getSharedPreferences("source_data_api", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    private void track(String event, String eventId, JSONObject given) {
        if (mOptions == null) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            merge(properties, given);
            for (String id : new String[]{ALL, eventId}) {
                if (id != null) {
                    merge(properties, mPresetCustom.get(id));
                    merge(properties, mPresetParam.get(id));
                }
            }
            JSONObject record = new JSONObject();
            record.put("event", event);
            record.putOpt("eventId", eventId);
            record.put("properties", properties);
            record.putOpt("userId", user.userId);
            record.put("oaid", mOaid);
            mEvents.add(record);
        } catch (JSONException ignored) {
        }
    }

    private static JSONObject preset(Map<String, JSONObject> presets, String eventId) {
        JSONObject preset = presets.get(eventId);
        if (preset == null) {
            preset = new JSONObject();
            presets.put(eventId, preset);
        }
        return preset;
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        try {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String key = it.next();
                into.put(key, from.get(key));
            }
        } catch (JSONException ignored) {
        }
    }

    private static JSONObject props(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** The user that the events are tied to. */
    public static class User {
        private String userId;
        private final JSONObject properties = new JSONObject();

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public void addUserCustomProperties(JSONObject custom) {
            merge(properties, custom);
        }

        public JSONObject getProperties() {
            return properties;
        }

        public void resetUserInfos() {
            userId = null;
            for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                it.next();
                it.remove();
            }
        }
    }
}

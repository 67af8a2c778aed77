package com.quavedor.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavedor.script.KLCall;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app and its main activity as Android would, with KLCall as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {

    protected MainActivity activity;

    @Before
    public void launch() throws Exception {
        setStatic(KLCall.class, "mIsStartUnity", false);
        setStatic(KLCall.class, "mGameObjectName", "Table");
        setStatic(KLCall.class, "mInitResult", 4001123);
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to the Unity method, oldest first. */
    public static List<String> sent(String method) {
        List<String> found = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals(method)) {
                found.add(message[2]);
            }
        }
        return found;
    }

    /** The last message sent to the Unity method. */
    public static JSONObject last(String method) throws JSONException {
        List<String> found = sent(method);
        return found.isEmpty() ? null : new JSONObject(found.get(found.size() - 1));
    }

    /** The last message sent to the Unity method whose key holds this value. */
    public static JSONObject lastWith(String method, String key, String value) throws JSONException {
        JSONObject result = null;
        for (String json : sent(method)) {
            JSONObject object = new JSONObject(json);
            if (value.equals(object.optString(key))) {
                result = object;
            }
        }
        return result;
    }

    /** The last UBackFunc message with this event tag. */
    public static JSONObject lastEvent(String tag) throws JSONException {
        return lastWith("UBackFunc", "klevent", tag);
    }
}

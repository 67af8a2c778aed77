/*
 * Tests the KLShanYan bridge through the events it sends to Unity. Each event is read by its
 * tagged name with lastEvent after idle runs the posted work. Every test starts with
 * KLCall.UnityLaunch. Without shanYanAppId, init fails and the later phone and auth calls fail
 * too. With an id, init, prefetch and login all succeed, and the auth status is sent before the
 * auth result.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravonex.shanyan.KLShanYan;
import com.quavedor.script.KLCall;
import com.quavedor.start.UnityTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ShanYanTest extends UnityTestBase {

    private static final String INIT = "ESY_INIT_BACK__kl_event_back_tag__";
    private static final String PHONE = "ESY_PHONE_INFO__kl_event_back_tag__";
    private static final String STATUS = "ESY_AUTH_STATUS_BACK__kl_event_back_tag__";
    private static final String RESULT = "ESY_AUTH_RESULT_BACK__kl_event_back_tag__";

    @Before
    public void unityLaunched() {
        KLCall.UnityLaunch();
    }

    @Test
    public void initWithoutAppIdFailsAndNothingFollows() throws Exception {
        // No shanYanAppId key is given, so init is expected to fail.
        KLShanYan.InitShanYan("{\"isSYDebug\":false}");
        idle();
        JSONObject init = lastEvent(INIT);
        assertEquals(-1, init.getInt("klStatus"));
        assertFalse(init.getBoolean("isSuccess"));
        assertEquals(1023, init.getInt("klcode"));

        KLShanYan.GetPhoneInfo();
        KLShanYan.OpenLoginAuth();
        idle();
        assertEquals(-1, lastEvent(PHONE).getInt("klStatus"));
        assertEquals(-1, lastEvent(STATUS).getInt("klStatus"));
        // Null means no auth result reached Unity at all, which is different from a failed result.
        assertEquals(null, lastEvent(RESULT));
    }

    @Test
    public void initPrefetchAndLogin() throws Exception {
        KLShanYan.InitShanYan("{\"shanYanAppId\":\"sy01\",\"isSYDebug\":true}");
        idle();
        JSONObject init = lastEvent(INIT);
        assertEquals(0, init.getInt("klStatus"));
        assertTrue(init.getBoolean("isSuccess"));
        assertEquals(1022, init.getInt("klcode"));

        KLShanYan.GetPhoneInfo();
        idle();
        assertEquals(0, lastEvent(PHONE).getInt("klStatus"));

        KLShanYan.OpenLoginAuth();
        idle();
        JSONObject status = lastEvent(STATUS);
        JSONObject result = lastEvent(RESULT);
        assertEquals(1000, status.getInt("klcode"));
        assertEquals(0, result.getInt("klStatus"));
        // A successful login must carry a non-empty token.
        assertFalse(result.getString("token").isEmpty());
        // Checks the order in the UBackFunc message log: the status's text must appear earlier
        // than the result's.
        assertTrue(sent("UBackFunc").indexOf(status.toString()) < sent("UBackFunc").indexOf(result.toString()));
    }
}

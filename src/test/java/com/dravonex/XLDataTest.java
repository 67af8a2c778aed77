/*
 * Exercises the KLXLData bridge against the SourceDataAPI singleton. It checks that InitXLData
 * reconfigures only when every required key is present, that each Track call records one event
 * with its fields, and how presets, install tracking, user info and the UUID behave. Every test
 * begins from a full init in started(), which also empties the recorded events and user info, so
 * counts and lastTracked() see only what that test produced. Assertions read the newest recorded
 * event, so the order of calls in each test matters.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravonex.xldata.KLXLData;
import com.dravonex.xldata.KLXLTmpActivity;
import com.quavedor.start.MainActivity;
import com.quavedor.start.UnityTestBase;
import com.xianlai.sourceanalyticssdk.SDConfigOptions;
import com.xianlai.sourceanalyticssdk.SourceDataAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class XLDataTest extends UnityTestBase {

    /**
     * INIT is left without its closing brace so a caller can append extra keys, as the oaid case
     * does, before closing it with "}".
     */
    private static final String INIT = "{\"appId\":7,\"hotVer\":\"1.2\",\"channel\":\"vivo\",\"subChannel\":\"a1\",\"isDebug\":false";

    /**
     * The same singleton serves every test, which is why started() must clear its events and user
     * info.
     */
    private final SourceDataAPI api = SourceDataAPI.sharedInstance();

    @Before
    public void started() {
        KLXLData.InitXLData(INIT + "}");
        // Idling first lets any work the init posts finish before the event list is emptied,
        // keeping it out of later counts.
        idle();
        api.getEvents().clear();
        api.user.resetUserInfos();
    }

    /**
     * Only valid after at least one track; with no events, size() - 1 is -1 and get throws.
     */
    private JSONObject lastTracked() {
        List<JSONObject> events = api.getEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void initStartsOnlyWithEveryRequiredKey() {
        // Keeping the options object lets a reinit be detected by identity: a rejected init leaves
        // this instance in place, and an accepted one replaces it.
        SDConfigOptions before = api.getOptions();
        // This JSON lacks subChannel, which INIT has, so it must leave the options untouched and
        // start no activity.
        KLXLData.InitXLData("{\"appId\":7,\"hotVer\":\"1.2\",\"channel\":\"vivo\",\"isDebug\":false}");
        idle();
        assertSame(before, api.getOptions());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // isRunActivity true is expected to start KLXLTmpActivity, and this oaid to be stamped on
        // later events.
        KLXLData.InitXLData(INIT + ",\"isRunActivity\":true,\"oaid\":\"oaid-1\"}");
        idle();
        assertNotSame(before, api.getOptions());
        assertEquals(KLXLTmpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // KLXLTmpActivity is expected to finish itself as soon as it is set up.
        assertTrue(Robolectric.buildActivity(KLXLTmpActivity.class).setup().get().isFinishing());
        KLXLData.TrackLogout();
        assertEquals("oaid-1", lastTracked().optString("oaid"));
    }

    @Test
    public void eachTrackIsRecordedWithItsFields() throws Exception {
        KLXLData.TrackEnterPageWithPageId("{\"pageId\":\"shop\",\"eventId\":\"e1\",\"paramArray\":[\"x\"]}");
        assertEquals("$pageEnter", lastTracked().getString("event"));
        assertEquals("shop", lastTracked().getJSONObject("properties").getString("pageId"));
        assertEquals("x", lastTracked().getJSONObject("properties").getJSONArray("paramArray").getString(0));
        // Exit page has no paramArray yet is still recorded and counted below, unlike the enter
        // page at the end of this test.
        KLXLData.TrackExitPageWithPageId("{\"pageId\":\"shop\",\"eventId\":\"e2\"}");
        assertEquals("e2", lastTracked().getString("eventId"));
        // An empty paramArray still counts as present.
        KLXLData.TrackModuleExposureWithPageId("{\"pageId\":\"shop\",\"eventId\":\"e3\",\"paramArray\":[]}");
        assertEquals("$moduleExposure", lastTracked().getString("event"));
        KLXLData.TrackModuleClickWithPageId("{\"pageId\":\"shop\",\"eventId\":\"e4\"}");
        assertEquals("$moduleClick", lastTracked().getString("event"));
        KLXLData.TrackRegisterWithAccountType("{\"accountType\":2}");
        assertEquals(2, lastTracked().getJSONObject("properties").getInt("accountType"));
        KLXLData.TrackLoginWithAccountType("{\"accountType\":3}");
        assertEquals("$login", lastTracked().getString("event"));
        KLXLData.TrackGameStartWithType("{\"gameType\":\"mahjong\"}");
        assertEquals("mahjong", lastTracked().getJSONObject("properties").getString("gameType"));
        KLXLData.TrackCustomEvent("{\"eventType\":\"buy\",\"param\":{\"$price\":\"6\"}}");
        assertEquals("buy", lastTracked().getString("event"));
        assertEquals("6", lastTracked().getJSONObject("properties").getString("$price"));
        // Eight track calls above, each recorded once.
        assertEquals(8, api.getEvents().size());

        // A required key missing: nothing is recorded.
        KLXLData.TrackEnterPageWithPageId("{\"pageId\":\"shop\",\"eventId\":\"e1\"}");
        // The enter page above lacks paramArray; this custom event lacks eventType.
        KLXLData.TrackCustomEvent("{\"param\":{}}");
        assertEquals(8, api.getEvents().size());
    }

    @Test
    public void gameEndMapsTheStatus() throws Exception {
        // duration given as the string "30" still reads back as the int 30, and "win" maps to the
        // Win status name.
        KLXLData.TrackGameEndWithType("{\"gameType\":\"g\",\"duration\":\"30\",\"status\":\"win\"}");
        JSONObject properties = lastTracked().getJSONObject("properties");
        assertEquals("SourceDataGameMatchStatusWin", properties.getString("status"));
        assertEquals(30, properties.getInt("duration"));
        // Status matching is case-sensitive: "Win" falls to Uncompleted, as does a missing status
        // below.
        KLXLData.TrackGameEndWithType("{\"gameType\":\"g\",\"duration\":1,\"status\":\"Win\"}");
        assertEquals("SourceDataGameMatchStatusUncompleted", lastTracked().getJSONObject("properties").getString("status"));
        KLXLData.TrackGameEndWithType("{\"gameType\":\"g\",\"duration\":1}");
        assertEquals("SourceDataGameMatchStatusUncompleted", lastTracked().getJSONObject("properties").getString("status"));
    }

    @Test
    public void presetsMergeIntoLaterEvents() throws Exception {
        // eventId "*" applies the preset to every later event, as the "sell" event further down
        // shows.
        KLXLData.PresetCustomProperties("{\"eventId\":\"*\",\"custom\":{\"$token\":\"t1\"}}");
        // Here param is an escaped JSON string rather than an object, and eventId "buy" limits it
        // to buy events.
        KLXLData.PresetParamProperties("{\"eventId\":\"buy\",\"param\":\"{\\\"$ax\\\":\\\"9\\\"}\"}");
        KLXLData.TrackCustomEvent("{\"eventType\":\"buy\",\"param\":{\"$price\":\"6\"}}");
        JSONObject properties = lastTracked().getJSONObject("properties");
        assertEquals("t1", properties.getString("$token"));
        assertEquals("9", properties.getString("$ax"));
        // Both presets and the call's own param end up in one properties object.
        assertEquals("6", properties.getString("$price"));

        KLXLData.TrackCustomEvent("{\"eventType\":\"sell\",\"param\":{}}");
        properties = lastTracked().getJSONObject("properties");
        assertEquals("t1", properties.getString("$token"));
        // The buy-only preset does not reach other event types, while the "*" one does.
        assertFalse(properties.has("$ax"));
    }

    @Test
    public void appInstallIsTrackedOnceAcrossLaunches() {
        // Repeated calls, even after a second MainActivity launch, leave exactly one install
        // event.
        KLXLData.TrackAppInstall();
        KLXLData.TrackAppInstall();
        Robolectric.buildActivity(MainActivity.class).setup();
        KLXLData.TrackAppInstall();
        assertEquals(1, api.getEvents().size());
    }

    @Test
    public void userAndUuid() throws Exception {
        KLXLData.SetUserId("player9");
        KLXLData.AddUserCustomProperties("{\"$game_name\":\"big\"}");
        KLXLData.SetOaid("oaid-2");
        KLXLData.TrackLogout();
        // userId and oaid sit at the top level of the event, not under properties.
        assertEquals("player9", lastTracked().getString("userId"));
        assertEquals("oaid-2", lastTracked().getString("oaid"));
        assertEquals("big", api.user.getProperties().getString("$game_name"));

        // Reset sets the user id to null and empties the user properties.
        KLXLData.ResetUserInfos();
        assertNull(api.user.getUserId());
        assertEquals(0, api.user.getProperties().length());

        // The UUID is expected to be non-empty and the same on every call.
        String uuid = KLXLData.GetUUID();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, KLXLData.GetUUID());
    }
}

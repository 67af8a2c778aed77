/*
 * Tests the KLSobot bridge by reading the fields SobotApi records when the bridge calls it. Setup
 * clears the previous session and inits again with a key, uid, host and robot flag. The tests
 * check four things. Init needs both a key and a non-empty host. Settings made before
 * StartSobotChat reach the opened chat's Information until ExitSobotChat clears them. The other
 * pages and options are recorded. Broadcasts either reach Unity or start the game's activity.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravonex.sobot.KLSobot;
import com.quavedor.script.KLCall;
import com.quavedor.start.MainActivity;
import com.quavedor.start.UnityTestBase;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.apiUtils.SobotBaseUrl;
import com.sobot.chat.api.enumtype.SobotAutoSendMsgMode;
import com.sobot.chat.api.enumtype.SobotChatTitleDisplayMode;
import com.sobot.chat.api.model.Information;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.HashSet;
import java.util.Map;

public class SobotTest extends UnityTestBase {

    @Before
    public void initialised() {
        KLCall.UnityLaunch();
        // Exiting first clears settings a previous test left, so they cannot leak into this test's
        // Information.
        KLSobot.ExitSobotChat();
        // Nulled so that the later appkey assertions reflect only this init.
        SobotApi.appkey = null;
        KLSobot.InitSobot("{\"sobotKey\":\"key1\",\"uid\":\"u1\",\"host\":\"https://kefu.test\",\"robotFlag\":\"robot1\"}");
        idle();
    }

    @Test
    public void initWithAndWithoutKey() {
        assertEquals("key1", SobotApi.appkey);
        assertEquals("u1", SobotApi.uid);
        assertEquals("https://kefu.test", SobotBaseUrl.getHost());

        SobotApi.appkey = null;
        // Neither call may set appkey: this one lacks sobotKey, and the next has an empty host.
        KLSobot.InitSobot("{\"uid\":\"u2\",\"host\":\"https://kefu.test\"}");
        KLSobot.InitSobot("{\"sobotKey\":\"key2\",\"uid\":\"u2\",\"host\":\"\"}");
        idle();
        assertNull(SobotApi.appkey);
    }

    @Test
    public void settingsReachTheChatUntilExit() throws Exception {
        KLSobot.SetUserInfo("{\"uid\":\"u1\",\"uname\":\"Lee\",\"title\":\"pay\",\"phonenum\":\"138\",\"custominfo\":{\"vip\":\"3\"}}");
        KLSobot.SetCustomField("{\"field1\":\"a\"}");
        // String values are converted: "true" becomes boolean true, "5" becomes int 5, kefuMode
        // "2" becomes initModeType 2, and transferKey is split on commas into a set of two words.
        KLSobot.setCustomMode("{\"artificialIntelligence\":\"true\",\"artificialIntelligenceNum\":\"5\",\"kefuMode\":\"2\",\"transferKey\":\"转人工,人工\"}");
        // An empty skillSetName must come out as null, not as an empty string.
        KLSobot.SetCustomSkillSet("{\"skillSetId\":\"s9\",\"skillSetName\":\"\"}");
        // Checked below as tranReceptionistFlag 1 together with receptionistId staff1.
        KLSobot.setTranReceptionistInfo(7, "staff1");
        // "sendToRobot" selects SendToRobot and sets its content to hello.
        KLSobot.setAutoSendMsgMode("sendToRobot", "hello");
        KLSobot.SetSatisfactionEnabled(true);
        KLSobot.StartSobotChat();
        idle();

        Information info = SobotApi.openedInformation;
        assertEquals("chat", SobotApi.openedPage);
        assertEquals("key1", info.get("appkey"));
        assertEquals("robot1", info.get("robotCode"));
        assertEquals("Lee", info.get("uname"));
        assertEquals("138", info.get("tel"));
        assertEquals("3", ((Map<?, ?>) info.get("customInfo")).get("vip"));
        assertEquals("a", ((Map<?, ?>) info.get("customerFields")).get("field1"));
        assertEquals(true, info.get("artificialIntelligence"));
        assertEquals(5, info.get("artificialIntelligenceNum"));
        assertEquals(2, info.get("initModeType"));
        assertEquals(new HashSet<>(java.util.Arrays.asList("转人工", "人工")), info.get("transferKeyWord"));
        assertEquals("s9", info.get("skillSetId"));
        assertNull(info.get("skillSetName"));
        assertEquals(1, info.get("tranReceptionistFlag"));
        assertEquals("staff1", info.get("receptionistId"));
        assertEquals(SobotAutoSendMsgMode.SendToRobot, info.get("autoSendMsgMode"));
        assertEquals("hello", SobotAutoSendMsgMode.SendToRobot.getContent());

        // Unread counts are kept per uid, and GetUnreadMsgCount reads the entry for the signed-in
        // user u1.
        SobotApi.unreadCounts.put("u1", 4);
        assertEquals(4, KLSobot.GetUnreadMsgCount());

        KLSobot.ExitSobotChat();
        // An unrecognized mode name falls back to Default.
        KLSobot.setAutoSendMsgMode("other", "x");
        KLSobot.StartSobotChat();
        idle();
        info = SobotApi.openedInformation;
        assertEquals("key1", info.get("appkey"));
        // After exit, the user info and the robot flag are gone, but the appkey from init remains.
        // Exit therefore clears settings but not init.
        assertNull(info.get("uname"));
        assertNull(info.get("robotCode"));
        assertEquals(SobotAutoSendMsgMode.Default, info.get("autoSendMsgMode"));
        // After exit, the count is 0 even though the u1 entry still holds 4.
        assertEquals(0, KLSobot.GetUnreadMsgCount());
    }

    @Test
    public void pagesTitleAndHistory() throws Exception {
        // With isOnlyShowTicket set, openLeanve opens the postMsg page in ticket-only mode.
        KLSobot.openLeanve("{\"isOnlyShowTicket\":true}");
        assertEquals("postMsg", SobotApi.openedPage);
        assertTrue(SobotApi.onlyShowTicket);
        KLSobot.openSobotHelpCenter();
        assertEquals("helpCenter", SobotApi.openedPage);
        // The help center page also carries the appkey from init.
        assertEquals("key1", SobotApi.openedInformation.get("appkey"));

        KLSobot.SetChatTitle("客服中心");
        assertEquals(SobotChatTitleDisplayMode.ShowFixedText, SobotApi.titleMode);
        assertEquals("客服中心", SobotApi.titleText);
        // An empty title switches back to the default title mode.
        KLSobot.SetChatTitle("");
        assertEquals(SobotChatTitleDisplayMode.Default, SobotApi.titleMode);

        // The string "3600" must arrive as the long 3600.
        KLSobot.SetHistoryTime("3600");
        assertEquals(3600L, SobotApi.hideHistoryTime);
        KLSobot.SetEvaluationCompleteExit(true);
        assertTrue(SobotApi.evaluationCompletedExit);
    }

    @Test
    public void broadcastsReachUnityAndOpenTheGame() throws Exception {
        // The listener is registered before any broadcast. The int extra 3 reaches Unity as the
        // string "3".
        KLSobot.RegisterSobotListener();
        activity.sendBroadcast(new Intent("sobot_unreadCountBrocast").putExtra("noReadCount", 3).putExtra("content", "在吗"));
        idle();
        JSONObject event = lastEvent("ESOBOT_RECEIVER_MSG__kl_event_back_tag__");
        assertEquals("3", event.getString("unreadcount"));
        assertEquals("在吗", event.getString("lastmsg"));

        // Clears activities started earlier, so the next started activity can only be the one the
        // click launches.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        activity.sendBroadcast(new Intent("sobot_notification_click"));
        idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A click is no unread count.
        assertEquals("3", lastEvent("ESOBOT_RECEIVER_MSG__kl_event_back_tag__").getString("unreadcount"));
    }
}

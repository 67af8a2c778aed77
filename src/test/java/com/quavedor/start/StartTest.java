/*
 * Checks that launching MainActivity fills KLStart's slots with the vivolib singletons and sets
 * UnityPlayer.currentActivity. It also checks that Unity gets messages only after UnityLaunch.
 * Each message is a String array of object name, method and payload, and UnitySetCFG can move
 * later messages to another object name.
 */
package com.quavedor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.quavedor.baselib.KLStart;
import com.quavedor.script.KLCall;
import com.quavedor.utilslib.KLConst;
import com.quavedor.vivolib.VVIAP;
import com.quavedor.vivolib.VVInit;
import com.quavedor.vivolib.VVLogin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class StartTest extends UnityTestBase {

    @Test
    public void launchFillsSlotsAndUnityHearsResults() throws Exception {
        assertSame(SDKStart.getInstance(), KLStart.startObj);
        assertSame(VVInit.getInstance(), KLStart.initObj);
        assertSame(VVLogin.getInstance(), KLStart.loginObj);
        assertSame(VVIAP.getInstance(), KLStart.iapObj);
        assertSame(activity, UnityPlayer.currentActivity);
        // The value the base class set before launch has already been replaced by Err_Success.
        assertEquals(KLConst.Err_Success, KLCall.UnityInitResult());
        // Nothing reaches Unity before it launches.
        assertTrue(UnityPlayer.messages.isEmpty());

        KLCall.UnityLaunch();
        KLCall.UnityInit("{}");
        idle();
        String[] message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        // "Table" is the default object name set by the base class.
        assertEquals("Table", message[0]);
        assertEquals("UInitResult", message[1]);

        // is_debug is passed as the string "true", and back_obj_name redirects later messages.
        KLCall.UnitySetCFG("{\"is_debug\":\"true\",\"back_obj_name\":\"GameRoot\"}");
        assertTrue(KLCall.isDebug());
        // The back key is expected to send UBackKey to GameRoot with klStatus 0.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("GameRoot", message[0]);
        assertEquals("UBackKey", message[1]);
        assertNotNull(last("UBackKey"));
        assertEquals(0, last("UBackKey").getInt("klStatus"));
    }
}

/*
 * Tests how NotchInterface picks its notch helper. With the SDK level left as configured it picks
 * the Android P helper. Below P, the device maker decides the helper, which reads notch data from
 * a system feature, a system property or vendor reflection. `notchBase` is static, so it is
 * cleared before each test and before each init. The SDK level changed by reflection is restored
 * after each test.
 */
package com.zenbevio.notchapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.quavedor.start.UnityTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

public class NotchTest extends UnityTestBase {

    /**
     * Captured when the test instance is built, before any test changes `SDK_INT`.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void notInitialised() {
        // The static helper outlives tests; before `Init` the queries are expected to answer false
        // and 0.
        NotchInterface.notchBase = null;
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Init on a device of this maker below Android P. */
    private void initBelowP(String manufacturer) {
        // Several inits run in one test, so each starts from the uninitialised state.
        NotchInterface.notchBase = null;
        // 27 is the level right below Android P (28).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        ShadowBuild.setManufacturer(manufacturer);
        NotchInterface.Init(activity);
    }

    @Test
    public void beforeInitAndOnAndroidP() {
        assertFalse(NotchInterface.IsInit());
        assertFalse(NotchInterface.IshasNotch());
        assertEquals(0, NotchInterface.getNotchHeight());

        NotchInterface.Init(activity);
        assertTrue(NotchInterface.notchBase instanceof NotchAndroidP);
        assertTrue(NotchInterface.IsInit());
        assertFalse(NotchInterface.IshasNotch());
    }

    @Test
    public void belowPTheMakerDecides() {
        // The feature must be set before `Init`; the maker helper is then expected to report a
        // notch 80 px high.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        initBelowP("OPPO");
        assertTrue(NotchInterface.notchBase instanceof NotchOppo);
        assertTrue(NotchInterface.IshasNotch());
        assertEquals(80, NotchInterface.getNotchHeight());

        initBelowP("samsung");
        assertTrue(NotchInterface.notchBase instanceof NotchOther);
        assertTrue(NotchInterface.IsInit());
        assertFalse(NotchInterface.IshasNotch());

        // The property is overridden before `Init`, so the maker helper sees a notch.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        initBelowP("Xiaomi");
        assertTrue(NotchInterface.notchBase instanceof NotchXiaoMi);
        assertTrue(NotchInterface.IshasNotch());

        // Without the vendor's class the reflection fails: initialised, no notch.
        initBelowP("HUAWEI");
        assertTrue(NotchInterface.IsInit());
        assertFalse(NotchInterface.IshasNotch());
    }
}

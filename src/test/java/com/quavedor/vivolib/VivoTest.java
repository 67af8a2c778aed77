/*
 * Exercises init, login, logout, role report, pay check, purchase, order query and completion
 * through KLCall against VivoUnionSDK. That SDK's static state is reset before each test, and its
 * setters choose the real-name, age and payment outcomes. Results are read from the Unity messages
 * each call sends. Most flows need privacy agreed and then login, which signIn() does in that
 * order.
 */
package com.quavedor.vivolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavedor.script.KLCall;
import com.quavedor.start.UnityTestBase;
import com.quavedor.utilslib.KLConst;
import com.quavedor.utilslib.KLEventName;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class VivoTest extends UnityTestBase {

    /**
     * The four keys a purchase needs; buyWithMissingKey shows that sending only cpOrderNumber
     * gives Err_ExceptionJson.
     */
    private static final String ORDER = "{\"cpOrderNumber\":\"cp1\",\"productName\":\"gem\",\"productDesc\":\"60 gems\",\"orderAmount\":\"600\"}";

    @Before
    public void unityLaunched() {
        // Resetting before launch keeps SDK state such as the reported role from carrying over
        // between tests.
        VivoUnionSDK.reset();
        KLCall.UnityLaunch();
    }

    private void signIn() {
        // Privacy must be agreed before login; loginBeforePrivacyFails shows login alone fails.
        KLCall.UnityAgreedPrivacy("{}");
        KLCall.UnityLogin("{}");
        idle();
    }

    @Test
    public void initNeedsPrivacyAgreed() throws Exception {
        // Init before privacy fails, and UnityInitResult keeps that failure.
        KLCall.UnityInit("{}");
        idle();
        assertEquals(KLConst.Err_Fail, last("UInitResult").getInt("klStatus"));
        assertEquals(KLConst.Err_Fail, KLCall.UnityInitResult());

        // Agreeing to privacy itself sends a successful UInitResult, so after the next init there
        // are three: fail, success, success.
        KLCall.UnityAgreedPrivacy("{}");
        idle();
        assertEquals(KLConst.Err_Success, last("UInitResult").getInt("klStatus"));
        KLCall.UnityInit("{}");
        idle();
        assertEquals(3, sent("UInitResult").size());
        assertEquals(KLConst.Err_Success, last("UInitResult").getInt("klStatus"));
    }

    @Test
    public void loginSignsInThenSendsAddiction() throws Exception {
        // Real name set with age 20 gives a successful addiction result; age 15 further down gives
        // Err_Fail.
        VivoUnionSDK.setRealNameInfo(true, 20);
        signIn();
        JSONObject login = last("ULoginResult");
        assertEquals(0, login.getInt("klStatus"));
        assertFalse(login.getString("openId").isEmpty());
        assertFalse(login.getString("authToken").isEmpty());
        // The openId from login is kept in VVLogin.
        assertEquals(login.getString("openId"), VVLogin.getOpenId());
        assertEquals(KLConst.Err_Success, last("UAddictionResult").getInt("klStatus"));

        VivoUnionSDK.setRealNameInfo(true, 15);
        KLCall.UnityLogin("{}");
        idle();
        assertEquals(KLConst.Err_Fail, last("UAddictionResult").getInt("klStatus"));
    }

    @Test
    public void loginBeforePrivacyFails() throws Exception {
        KLCall.UnityLogin("{}");
        idle();
        assertEquals(KLConst.Err_LoginFail, last("ULoginResult").getInt("klStatus"));
        // A failed login sends no addiction result.
        assertNull(last("UAddictionResult"));
    }

    @Test
    public void logoutSignedInAndNot() throws Exception {
        // Logout without a sign-in fails; after sign-in it succeeds and clears the stored openId
        // to "".
        KLCall.UnityLoginOut("{}");
        idle();
        assertEquals(KLConst.Err_LoginOutFail, last("UOutLoginResult").getInt("klStatus"));

        signIn();
        KLCall.UnityLoginOut("{}");
        idle();
        assertEquals(0, last("UOutLoginResult").getInt("klStatus"));
        assertEquals("", VVLogin.getOpenId());
    }

    @Test
    public void roleReportReachesSdkAndBadJsonDoesNot() {
        KLCall.UnitySetUserMsg("{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"east\"}");
        idle();
        // roleName and serverName reach the SDK as its role name and service area name.
        assertEquals("hero", VivoUnionSDK.getReportedRoleInfo().getRoleName());
        assertEquals("east", VivoUnionSDK.getReportedRoleInfo().getServiceAreaName());

        VivoUnionSDK.reset();
        // Neither a role with only roleId nor text that is not JSON reaches the SDK.
        KLCall.UnitySetUserMsg("{\"roleId\":\"r2\"}");
        KLCall.UnitySetUserMsg("not json");
        idle();
        assertNull(VivoUnionSDK.getReportedRoleInfo());
    }

    @Test
    public void payCheckNeedsSignIn() throws Exception {
        // The pay check fails before sign-in and returns 0 after it.
        KLCall.UnityCheckSupportPay("{}");
        idle();
        assertEquals(KLConst.Err_Fail, lastEvent(KLEventName.EHW_SUPPORT_PAY_KEY).getInt("klStatus"));
        signIn();
        KLCall.UnityCheckSupportPay("{}");
        idle();
        assertEquals(0, lastEvent(KLEventName.EHW_SUPPORT_PAY_KEY).getInt("klStatus"));
    }

    @Test
    public void buyQueryAndCompleteOrders() throws Exception {
        signIn();
        // Without setNextPayPaid the purchase stays unpaid: Err_Fail, cpOrderNumber echoed, no
        // transNo.
        KLCall.UnityBuyProduct(ORDER);
        idle();
        JSONObject unpaid = last("UBuyResult");
        assertEquals(KLConst.Err_Fail, unpaid.getInt("klStatus"));
        assertEquals("cp1", unpaid.getString("cpOrderNumber"));
        assertFalse(unpaid.has("transNo"));

        VivoUnionSDK.setNextPayPaid(true);
        KLCall.UnityBuyProduct(ORDER);
        idle();
        JSONObject paid = last("UBuyResult");
        assertEquals(0, paid.getInt("klStatus"));
        assertTrue(paid.getString("transNo").length() > 0);

        KLCall.UnityQueryOrder("{}");
        idle();
        JSONObject query = last("UQueryOrderResult");
        // A paid but uncompleted order makes the query return Err_OrderHandler, listing it with
        // cpOrderNumber, transNo and orderAmount as amount.
        assertEquals(KLConst.Err_OrderHandler, query.getInt("klStatus"));
        JSONObject order = query.getJSONArray("orders").getJSONObject(0);
        assertEquals("cp1", order.getString("cpOrderNumber"));
        assertEquals(paid.getString("transNo"), order.getString("transNo"));
        assertEquals("600", order.getString("amount"));

        // Completing by cpOrderNumber clears the order, so the next query returns Err_Success.
        KLCall.UnityCompleteOrder("{\"cpOrderNumber\":\"cp1\"}");
        idle();
        assertEquals(0, last("UCompleteOrderResult").getInt("klStatus"));
        assertEquals("cp1", last("UCompleteOrderResult").getString("cpOrderNumber"));
        KLCall.UnityQueryOrder("{}");
        idle();
        assertEquals(KLConst.Err_Success, last("UQueryOrderResult").getInt("klStatus"));
    }

    @Test
    public void buyWithMissingKey() throws Exception {
        signIn();
        // Only cpOrderNumber is given, so the purchase fails with Err_ExceptionJson.
        KLCall.UnityBuyProduct("{\"cpOrderNumber\":\"cp2\"}");
        idle();
        assertEquals(KLConst.Err_ExceptionJson, last("UBuyResult").getInt("klStatus"));
    }
}

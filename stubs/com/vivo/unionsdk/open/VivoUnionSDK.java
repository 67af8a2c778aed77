/*
 * Stand-in for the vivo union SDK (a sign-in and billing service: not rebuilt). It keeps its
 * state in memory: the app id, the privacy flag, one local account, a real-name state, the
 * reported role and the paid orders not yet reported complete. Pay answers unpaid unless a test's
 * own call sets the next outcome. Callbacks come posted to the main looper.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {

    private static String sAppId;
    private static boolean sPrivacyAgreed;
    private static String sOpenId;
    private static boolean sSignedIn;
    private static boolean sRealName;
    private static int sAge;
    private static boolean sNextPayPaid;
    private static VivoRoleInfo sRoleInfo;
    private static VivoAccountCallback sAccountCallback;
    private static MissOrderEventHandler sMissOrderHandler;
    private static final List<OrderResultInfo> sMissOrders = new ArrayList<>();

    public static void initSdk(Context context, String appId, boolean isDebug) {
        sAppId = appId;
    }

    public static boolean isInited() {
        return sAppId != null;
    }

    public static void onPrivacyAgreed(Context context) {
        sPrivacyAgreed = true;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        sAccountCallback = callback;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        sMissOrderHandler = handler;
    }

    /** Signs the local account in; refused (as a cancel) until privacy is agreed. */
    public static void login(Activity activity) {
        final VivoAccountCallback callback = sAccountCallback;
        if (callback == null) {
            return;
        }
        if (!sPrivacyAgreed || sAppId == null) {
            post(callback::onVivoAccountLoginCancel);
            return;
        }
        if (sOpenId == null) {
            sOpenId = UUID.randomUUID().toString().replace("-", "");
        }
        sSignedIn = true;
        final String token = UUID.randomUUID().toString();
        post(() -> callback.onVivoAccountLogin("vivo_" + sOpenId.substring(0, 8), sOpenId, token));
    }

    public static void logout(Activity activity) {
        sSignedIn = false;
    }

    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        final boolean realName = sRealName;
        final int age = sAge;
        post(() -> callback.onGetRealNameInfoSucc(realName, age));
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        sRoleInfo = roleInfo;
    }

    public static void payV2(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        boolean paid = sNextPayPaid && sSignedIn && payInfo.getOpenId().equals(sOpenId);
        sNextPayPaid = false;
        final OrderResultInfo info = new OrderResultInfo(payInfo.getCpOrderNo(),
                paid ? UUID.randomUUID().toString() : "", payInfo.getOrderAmount(), payInfo.getOpenId());
        if (paid) {
            sMissOrders.add(info);
        }
        final int code = paid ? VivoConstants.PAYMENT_RESULT_CODE_SUCCESS : VivoConstants.PAYMENT_RESULT_CODE_CANCEL;
        post(() -> callback.onVivoPayResult(code, info));
    }

    public static void reportOrderComplete(String cpOrderNumber) {
        sMissOrders.removeIf(order -> order.getCpOrderNumber().equals(cpOrderNumber));
    }

    /** Hands the paid, uncompleted orders of the account to the missed-order handler. */
    public static void queryMissOrderResult(String openId) {
        final List<OrderResultInfo> orders = new ArrayList<>();
        for (OrderResultInfo order : sMissOrders) {
            if (order.getOpenId().equals(openId)) {
                orders.add(order);
            }
        }
        final MissOrderEventHandler handler = sMissOrderHandler;
        if (handler != null) {
            post(() -> handler.process(orders));
        }
    }

    /** For a test: forget everything, as a new process would. */
    public static void reset() {
        sPrivacyAgreed = false;
        sOpenId = null;
        sSignedIn = false;
        sRealName = false;
        sAge = 0;
        sNextPayPaid = false;
        sRoleInfo = null;
        sMissOrders.clear();
    }

    /** For a test: the real-name state that the next query answers. */
    public static void setRealNameInfo(boolean realName, int age) {
        sRealName = realName;
        sAge = age;
    }

    /** For a test: the next pay of the signed-in account succeeds. */
    public static void setNextPayPaid(boolean paid) {
        sNextPayPaid = paid;
    }

    /** For a test: the role last reported, or null. */
    public static VivoRoleInfo getReportedRoleInfo() {
        return sRoleInfo;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

/*
 * Holds the static entry points the Unity side calls by name, together with the shared state
 * KLBack reads when answering. UnityLaunch or UnitySetCFG must run first, since KLBack drops every
 * message until the start flag is set. UnitySetCFG can also change the debug flag and the target
 * GameObject name. Most Unity-prefixed entry points log their parameter and post it to the UI
 * thread, where it is handed unchanged to the init, login or payment object held by KLStart.
 */
package com.quavedor.script;

import com.quavedor.baselib.KLStart;
import com.quavedor.utilslib.KLConst;
import com.quavedor.utilslib.KLLog;
import com.quavedor.utilslib.KLTool;

import java.util.Map;

/**
 * <p>
 * 调用-信息
 */
public class KLCall {

    /**
     * 是否启动unity对象
     */
    private static boolean mIsStartUnity;
    /**
     * 后台对象名
     */
    private static String mGameObjectName = "Table";
    /**
     * 是否调试
     */
    private static boolean mIsDebug;
    /**
     * 初始化结果
     */
    private static int mInitResult = KLConst.Def_InitVal;

    /**
     * 启动脚本
     */
    public static void UnityLaunch() {
        // Sets only the start flag; the debug flag and the target object name, "Table" by default,
        // stay as they are.
        mIsStartUnity = true;
    }

    /**
     * 设置
     */
    public static void UnitySetCFG(String param) {
        KLLog.print("call 设置:", param);
        // The flag is set before parsing, so it stays true even if the configuration below fails
        // to parse.
        mIsStartUnity = true;
        // Expects JSON holding both is_debug and back_obj_name; each value is turned into a string
        // before use, so JSON true and the string "true" both work.
        Map dataMap = KLTool.jsonToMap(param);
        // parseBoolean is true only for "true" in any case: "TRUE" gives true, while "1" or "yes"
        // give false.
        mIsDebug = Boolean.parseBoolean(dataMap.get("is_debug").toString());
        mGameObjectName = dataMap.get("back_obj_name").toString();
    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    public static void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    /**
     * Checked by KLBack before each send.
     */
    public static boolean isStartUnity() {
        return mIsStartUnity;
    }

    /**
     * Read by KLBack when each posted message runs, not when it is queued.
     */
    public static String gameObjectName() {
        return mGameObjectName;
    }

    /**
     * 初始化结果
     */
    public static int UnityInitResult() {
        // This returns KLConst.Def_InitVal until KLBack.UInitResult has stored a real state.
        KLLog.print("call 初始结果:", mInitResult);
        return mInitResult;
    }

    public static void setInitResult(int state) {
        // Called from KLBack.UInitResult before the result is sent to Unity.
        KLCall.mInitResult = state;
    }

    /**
     * 退出游戏
     */
    public static void UnityExitGame() {
        // Ends the whole process at once with status 0, without finishing the Activity first.
        System.exit(0);
    }

    /***
     * Unity脚本调用-初始化
     */
    public static void UnityInit(final String param) {
        KLLog.print("call  脚本调用初始:", param);
        // Posted to the Activity's UI thread, so this returns to Unity at once and init runs
        // later; the Unity caller cannot assume init has happened when the call returns.
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * SDK初始化
                 */
                KLStart.initObj.init(param);
            }
        });
    }

    /**
     * Unity脚本调用-同意隐私协议
     */
    public static void UnityAgreedPrivacy(final String param) {
        KLLog.print("call 同意隐私协议:", param);
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // KLSet.klAgreedPrivacy runs before agreedPrivacy inside the same Runnable, so
                // both happen in that order on the UI thread.
                KLSet.klAgreedPrivacy();
                KLStart.initObj.agreedPrivacy(param);
            }
        });
    }

    /**
     * Unity脚本调用-同意使用权限协议
     */
    public static void UnityAgreedPermission(final String param) {
        KLLog.print("call 同意权限协议:", param);
    }

    /**
     * Unity脚本调用-登录
     */
    public static void UnityLogin(final String param) {
        KLLog.print("call 登录:", param);
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Login, logout and user info all go to KLStart.loginObj with the raw string Unity
                // passed.
                KLStart.loginObj.login(param);
            }
        });
    }

    /**
     * Unity脚本调用-注销
     */
    public static void UnityLoginOut(final String param) {
        KLLog.print("call 退出登录:", param);
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KLStart.loginObj.loginOut(param);
            }
        });
    }

    /**
     * Unity脚本调用-上报用户信息
     */
    public static void UnitySetUserMsg(final String param) {
        KLLog.print("call 设置用户信息:", param);
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KLStart.loginObj.setUserMsg(param);
            }
        });
    }

    /**
     * Unity脚本调用-购买检测
     */
    public static void UnityCheckSupportPay(final String param) {
        KLLog.print("call 核查支付:", param);
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The four payment calls share this pattern and hand the raw string to
                // KLStart.iapObj.
                KLStart.iapObj.isSupportPay(param);
            }
        });
    }

    /**
     * Unity脚本调用-购买
     */
    public static void UnityBuyProduct(final String param) {
        KLLog.print("call 购买:", param);
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KLStart.iapObj.buyProduct(param);
            }
        });
    }

    /**
     * Unity脚本调用-完成订单
     */
    public static void UnityCompleteOrder(final String param) {
        KLLog.print("call 完成订单:", param);
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KLStart.iapObj.completeOrder(param);
            }
        });
    }

    /**
     * Unity脚本调用-查询订单
     */
    public static void UnityQueryOrder(final String param) {
        KLLog.print("call 查询订单:", param);
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KLStart.iapObj.queryOrder(param);
            }
        });
    }
}

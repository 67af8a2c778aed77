/*
 * Sends results from the Java side to Unity as JSON strings through UnityPlayer.UnitySendMessage,
 * and every send is posted to the current Activity's UI thread. Each named result method logs its
 * payload and routes it to a Unity method of the same name on the GameObject named by KLCall.
 * UBackFunc carries many kinds of event through one Unity method by tagging the payload with
 * klevent. Every send is gated on KLCall.isStartUnity(), so messages produced before Unity starts
 * are dropped, not queued.
 */
package com.quavedor.script;

import com.unity3d.player.UnityPlayer;
import com.quavedor.utilslib.KLConst;
import com.quavedor.utilslib.KLLog;
import com.quavedor.utilslib.KLTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 回调-信息
 */
public class KLBack {

    /**
     * 回调标识
     */
    public final static String Key_Status = "klStatus";
    /**
     * 回调内容
     */
    public final static String Key_Msg = "klMsg";

    /**
     * 返回键
     */
    public static void UAndroidBackKey() {
        // Uses the fixed success status and message, so Unity receives the same payload on every
        // back-key press.
        JSONObject jsonObject = __getJson(KLConst.Err_Success, KLConst.Msg_Success);
        KLLog.error("Android-返回键", jsonObject.toString());
        SendMessageToUnity("UBackKey", jsonObject.toString());
    }

    public static void UInitResult(int state, String msg) {
        // The state is stored in KLCall before sending, so KLCall.UnityInitResult can still report
        // it when the message itself is dropped because Unity has not started.
        KLCall.setInitResult(state);
        JSONObject jsonObject = __getJson(state, msg);
        KLLog.error("初始化结果", jsonObject.toString());
        SendMessageToUnity("UInitResult", jsonObject.toString());
    }

    public static void UAddictionResult(int state, String msg) {
        JSONObject jsonObject = __getJson(state, msg);
        KLLog.error("防沉迷", jsonObject.toString());
        SendMessageToUnity("UAddictionResult", jsonObject.toString());
    }

    /**
     * The caller's object is forwarded as it is; no klStatus or klMsg keys are added here, so any
     * status fields must already be in it.
     */
    public static void ULoginResult(JSONObject jsonObject) {
        KLLog.error("登录回调", jsonObject.toString());
        SendMessageToUnity("ULoginResult", jsonObject.toString());
    }

    public static void UOutLoginResult(JSONObject jsonObject) {
        KLLog.error("退出登录回调", jsonObject.toString());
        SendMessageToUnity("UOutLoginResult", jsonObject.toString());
    }

    public static void UBuyResult(JSONObject jsonObject) {
        KLLog.error("购买商品-回调", jsonObject.toString());
        SendMessageToUnity("UBuyResult", jsonObject.toString());
    }

    public static void UCompleteOrderResult(JSONObject jsonObject) {
        KLLog.error("完成订单-回调", jsonObject.toString());
        SendMessageToUnity("UCompleteOrderResult", jsonObject.toString());
    }

    public static void UQueryOrderResult(JSONObject jsonObject) {
        KLLog.error("查询订单-回调", jsonObject.toString());
        SendMessageToUnity("UQueryOrderResult", jsonObject.toString());
    }

    public static void UBackFunc(JSONObject jsonObject, String eventTag) {
        try {
            // Adds the klevent tag to the caller's own object, so the caller sees the change too;
            // an existing klevent value is replaced.
            jsonObject.put("klevent", eventTag);
            KLLog.error("通用回调接口", jsonObject.toString());
        } catch (JSONException ignored) {

        }
        // Sent even when tagging failed, in which case the payload lacks klevent and Unity cannot
        // tell which event it was.
        SendMessageToUnity("UBackFunc", jsonObject.toString());
    }

    public static void UCustomFunc(String ObjName, String methodName,String event,JSONObject json) {
        // Unlike SendMessageToUnity, the target object and method come from the caller; when Unity
        // is not started the json is neither tagged nor sent.
        if (KLCall.isStartUnity()) {
            try {
                json.put("klevent", event);
            } catch (JSONException ignored) {
            }
            KLTool.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KLLog.print("UCustomFunc",json.toString());
                    // Runs on the UI thread after this method has returned, and the json object is
                    // read only then, so changes the caller makes to it in between are sent too.
                    UnityPlayer.UnitySendMessage(ObjName, methodName, json
                            .toString());
                }
            });
        }
    }

    /**
     * 发送消息到Unity
     *
     * @param unityMethodName 脚本方法名
     * @param json            发送内容
     */
    public static void SendMessageToUnity(final String unityMethodName,
                                          final String json) {
        // Messages are dropped when the flag is false, and nothing retries them later.
        if (KLCall.isStartUnity()) {
            KLTool.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The object name is read when the Runnable runs, so a name set by UnitySetCFG
                    // between posting and running is the one used.
                    UnityPlayer.UnitySendMessage(KLCall.gameObjectName(), unityMethodName, json);
                }
            });
        }
    }

    /**
     * 构建响应参数
     */
    public static JSONObject __getJson(int state, String msg) {
        // Example: __getJson(1, "fail") gives {"klStatus":1,"klMsg":"fail"}; if a put fails, the
        // partly filled object is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KLBack.Key_Status, state);
            jsonObject.put(KLBack.Key_Msg, msg);
        } catch (JSONException ignored) {

        }
        return jsonObject;
    }
}

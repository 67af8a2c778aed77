/*
 * Holds push settings in static fields and reports push events back to the script layer through
 * KLBack. StartAppPush parses a JSON string into those fields. __init checks that the key, channel
 * and message secret are non-empty, so StartAppPush has to succeed first. __tokenBack and
 * __clickNotiBack wrap results in JSON with KLBack's status and message keys.
 */
package com.dravonex.push;

import android.content.Context;

import com.quavedor.script.KLBack;
import com.quavedor.utilslib.KLEventName;
import com.quavedor.utilslib.KLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    private static String umKey = "";
    private static String umMessageSecret = "";
    private static String umChannel = "";
    private static String umMiId = "";
    private static String umMiKey = "";
    private static String umMeiZuId = "";
    private static String umMeiZuKey = "";
    private static String umOppoKey = "";
    private static String umOppoSecret = "";
    private static boolean isColoseForeground = false;

    //读取推送配置
    public static void StartAppPush(String _opt){
        try {
            KLLog.print("启动推送:"+_opt);
            JSONObject jsonObject = new JSONObject(_opt);
            // umKey, messageSecret and channel are required. A missing one throws, the rest of the
            // parse is skipped, and fields already assigned keep their new values: with no
            // "messageSecret", umKey updates but umChannel stays as before.
            umKey = jsonObject.getString("umKey");
            umMessageSecret = jsonObject.getString("messageSecret");
            umChannel = jsonObject.getString("channel");

            //小米推送参数
            umMiId = jsonObject.optString("miId","");
            umMiKey = jsonObject.optString("miKey","");
            //魅族推送参数
            umMeiZuId = jsonObject.optString("umMeiZuId","");
            umMeiZuKey = jsonObject.optString("umMeiZuKey","");
            //OPPO推送参数
            umOppoKey = jsonObject.optString("umOppoKey","");
            umOppoSecret = jsonObject.optString("umOppoSecret","");
            isColoseForeground = jsonObject.optBoolean("isColoseForeground",false);

        }catch (JSONException _ex){
            _ex.printStackTrace();
        }
    }
    //初始化推送
    public static void InitPush(String _opt){

        KLLog.print("初始化推送:"+_opt);
    }



    public static void __init(){

        // If any of the three is still empty, as before a successful StartAppPush, this stops here
        // with an error log.
        if( umKey.length()==0 || umChannel.length()==0
                || umMessageSecret.length()==0){
            KLLog.error("没有初始化 友盟 数据");
            return;
        }


    }

    private static void registerDevicePush(Context _cntx){
        KLLog.print("注册渠道厂商:");

    }


    private static void __tokenBack(String _token,String _status,String message){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pushToken",_token);
            jsonObject.put(KLBack.Key_Status,_status);
            jsonObject.put(KLBack.Key_Msg,message);

            KLBack.UBackFunc(jsonObject, KLEventName.EPUSH_TOKEN_VALUE);

        }catch (JSONException _ex){
            _ex.printStackTrace();
        }
    }

    private static void __clickNotiBack(String _msg,String _status,String message){

        JSONObject jsonObject = null;
        try {
            // _msg must be JSON object text; otherwise the exception is printed and no event
            // reaches KLBack.
            jsonObject = new JSONObject(_msg);
            jsonObject.put(KLBack.Key_Status,_status);
            jsonObject.put(KLBack.Key_Msg,message);

            KLBack.UBackFunc(jsonObject, KLEventName.EPUSH_CLICK_NOTI);
        }catch (JSONException _ex){
            _ex.printStackTrace();
        }
    }

    //设置推送角标
    public static void SetBadgeNum(String _opt){
        try {
            KLLog.print("启动推送:"+_opt);
            JSONObject jsonObject = new JSONObject(_opt);
            jsonObject.optInt("badgeNum",0);

        }catch (JSONException _ex){
            _ex.printStackTrace();
        }
    }

}

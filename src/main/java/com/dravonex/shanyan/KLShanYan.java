/*
 * Wraps the OneKeyLoginManager SDK: initialization, phone pre-fetch and the login authorization
 * page. Each SDK listener logs its code and result and passes them to __backFunc. __backFunc adds
 * a status block and sends the JSON to KLBack under a per-step event key. Success is judged per
 * step: 1022 for init and pre-fetch, and 1000 for both authorization listeners.
 */
package com.dravonex.shanyan;

import android.content.Context;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.quavedor.script.KLBack;
import com.quavedor.utilslib.KLConst;
import com.quavedor.utilslib.KLEventName;
import com.quavedor.utilslib.KLLog;
import com.quavedor.utilslib.KLTool;

import org.json.JSONException;
import org.json.JSONObject;

public class KLShanYan {

    /**
     * Success code shared by init and phone pre-fetch.
     */
    private static final int SY_SUCCESS = 1022;

    //闪验初始化
    public static void InitShanYan(String _opt){
        String appId = "";
        try{
            JSONObject jsonObject = new JSONObject(_opt);
            // A missing shanYanAppId leaves appId empty, and init still runs with it. A missing
            // isSYDebug throws after appId is set, so debug simply stays off.
            appId    = jsonObject.getString("shanYanAppId");
            boolean isDebug = jsonObject.getBoolean("isSYDebug");
            if(isDebug){
                OneKeyLoginManager.getInstance().setDebug(true);
            }

        }catch (JSONException _ex){
            _ex.printStackTrace();
        }

        Context context = KLTool.getApplication().getApplicationContext();

        // SDK 初始化
        OneKeyLoginManager.getInstance().init(context, appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                // code 1022 为初始化成功

                KLLog.print("闪验初始化结果",code,result);

                __backFunc(code,result,SY_SUCCESS,KLEventName.ESY_INIT_BACK);
            }
        });
    }

    //获取预取号
    public static void GetPhoneInfo(){
        
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                // code 1022 为成功
                KLLog.print("预取号",code,result);

                __backFunc(code,result,SY_SUCCESS,KLEventName.ESY_PHONE_INFO);
            }
        });
    }

    //拉起授权页
    public static void OpenLoginAuth(){
        __setAuthThemeConfig();

        // 授权页回调以 1000 为成功
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                KLLog.print("拉起授权页1",code,result);
                __backFunc(code,result,1000,KLEventName.ESY_AUTH_STATUS_BACK);
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                KLLog.print("拉起授权页2",code,result);
                __backFunc(code,result,1000,KLEventName.ESY_AUTH_RESULT_BACK);
            }
        });
    }

    private static void __setAuthThemeConfig() {
        Context context = KLTool.getApplication().getApplicationContext();
        OneKeyLoginManager.getInstance().setAuthThemeConfig(SYConfigUtils.getEConfig(context),SYConfigUtils.getEConfig(context));
    }

    private static void __backFunc(int code, String result,int _checkCode,String _key) {
        try{
            // result must be JSON object text; if it is not, the exception is printed and no event
            // is sent for this step.
            JSONObject jsonObject = new JSONObject(result);
            int status = -1;
            String msg = KLConst.Msg_Fail;
            boolean isSuccess = false;
            // For example, init returning 1022 against check code 1022 gives Err_Success and
            // isSuccess true, while 1023 keeps status -1, Msg_Fail and isSuccess false.
            if( _checkCode == code){
                status = KLConst.Err_Success;
                msg = KLConst.Msg_Success;
                isSuccess = true;
            }

            //增加 klStatus 字段
            jsonObject.put(KLBack.Key_Status,status);
            jsonObject.put(KLBack.Key_Msg,msg);
            // klcode carries the raw SDK code whatever the outcome, and these puts replace any
            // same-named keys already present in result.
            jsonObject.put("klcode",code);
            jsonObject.put("isSuccess",isSuccess);

            KLBack.UBackFunc(jsonObject, _key);
        }catch (JSONException _ex){
            _ex.printStackTrace();
        }
    }

}

/*
 * Forwards analytics calls from the script layer, each passed as a JSON string, to SourceDataAPI.
 * InitXLData must run first: on the UI thread it builds SDConfigOptions from the payload and
 * starts the SDK, after which the other methods reach it through sharedInstance. Most methods
 * parse their keys, log the raw payload when KLCall reports debug, and forward the values; a
 * missing or mistyped key throws JSONException, which is printed and the event dropped. Game-end
 * status strings are translated through a fixed lookup table.
 */
package com.dravonex.xldata;

import android.content.Intent;

import com.xianlai.sourceanalyticssdk.AopConstants;
import com.xianlai.sourceanalyticssdk.SDConfigOptions;
import com.xianlai.sourceanalyticssdk.SourceDataAPI;
import com.quavedor.script.KLCall;
import com.quavedor.utilslib.KLLog;
import com.quavedor.utilslib.KLStorage;
import com.quavedor.utilslib.KLTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KLXLData {

    /**
     * Lowercase status names accepted by TrackGameEndWithType; lookups are case-sensitive.
     */
    private static final Map<String, AopConstants.SourceDataGameMatchStatus> mStatusMap = new HashMap<>();
    static {
        mStatusMap.put("uncompleted", AopConstants.SourceDataGameMatchStatus.SourceDataGameMatchStatusUncompleted);
        mStatusMap.put("success", AopConstants.SourceDataGameMatchStatus.SourceDataGameMatchStatusSuccess);
        mStatusMap.put("fail", AopConstants.SourceDataGameMatchStatus.SourceDataGameMatchStatusFail);
        mStatusMap.put("win", AopConstants.SourceDataGameMatchStatus.SourceDataGameMatchStatusWin);
        mStatusMap.put("lose", AopConstants.SourceDataGameMatchStatus.SourceDataGameMatchStatusLose);
        mStatusMap.put("draw", AopConstants.SourceDataGameMatchStatus.SourceDataGameMatchStatusDraw);
    }

    /**
     * Holds isDebug from the last init that got past the required keys.
     */
    private static boolean mIsLog;
    /**
     * Last value given to SetOaid; empty until then.
     */
    private static String mOaid = "";

    /**
     * 初始化数据
     * @param info 数据信息
     * appId 应用Id
     * hotVer 热更新版本号
     * channel 渠道
     * subChannel 子渠道
     * isDebug 日志开关
     * url 上报地址
     * oaid 广告主Id
     * isRunActivity 是否启动专属Activity
     */
    public static void InitXLData(final String info) {
        // Posted to the UI thread, so the SDK is not started when this returns; tracking calls
        // made later in the same UI-thread task run before it.
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                __initXLData(info);
            }
        });
    }

    public static void __initXLData(String info) {

        try {
            JSONObject ob = new JSONObject(info);

            // These five keys are required. A missing one throws, the catch only prints it, and the
            // SDK is never started.
            int appId = ob.getInt("appId");
            String hotVer = ob.getString("hotVer");
            String channel = ob.getString("channel");
            String childChannel = ob.getString("subChannel");
            boolean isDebug = ob.getBoolean("isDebug");
            // Optional, defaults to false.
            boolean isRunActivity = ob.optBoolean("isRunActivity", false);

            mIsLog = isDebug;

            SDConfigOptions options;

            // With a url key the report address comes from the payload; otherwise the constructor
            // taking only appId is used.
            if (ob.has("url")) {
                options = new SDConfigOptions(ob.getString("url"), appId);
            } else {
                options = new SDConfigOptions(appId);
            }

            options.enableLog(isDebug);
            options.setChannel(channel, childChannel);
            options.setHotVersion(hotVer);
            options.enableTrackAppCrash();

            // 隐私设置
            if (ob.has("oaid") && ob.getString("oaid").length() > 0) {
                options.setOAID(ob.getString("oaid"));
                SetOaid(ob.getString("oaid"));
            }


            // Logged only when KLCall reports debug.
            __logData(info);

            SourceDataAPI.startWithConfigOptions(KLTool.getContext(), options);

            // Launched from the current activity after the SDK has been started.
            if (isRunActivity) {
                KLTool.getActivity().startActivity(new Intent(KLTool.getApplication(), KLXLTmpActivity.class));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 统计进入页面事件
     * @param info 事件信息
     * pageId 页面信息
     * eventId 事件Id
     * paramArray 自定义属性
     */
    public static void TrackEnterPageWithPageId(String info) {

        try {
            JSONObject ob = new JSONObject(info);

            String pageId = ob.getString("pageId");
            String eventId = ob.getString("eventId");
            JSONArray paramArray = ob.getJSONArray("paramArray");

            __logData(info);

            SourceDataAPI.sharedInstance().trackEnterPageWithPageId(pageId, eventId, paramArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计退出页面事件
     * @param info 事件信息
     * pageId 页面信息
     * eventId 事件Id
     */
    public static void TrackExitPageWithPageId(String info) {
        try {
            JSONObject ob = new JSONObject(info);

            String pageId = ob.getString("pageId");
            String eventId = ob.getString("eventId");

            __logData(info);

            SourceDataAPI.sharedInstance().trackExitPageWithPageId(pageId, eventId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计模块曝光事件
     * @param info 事件信息
     * pageId 页面信息
     * eventId 事件Id
     * paramArray 自定义属性
     */
    public static void TrackModuleExposureWithPageId(String info) {

        try {
            JSONObject ob = new JSONObject(info);

            String pageId = ob.getString("pageId");
            String eventId = ob.getString("eventId");
            JSONArray paramArray = ob.getJSONArray("paramArray");

            __logData(info);

            SourceDataAPI.sharedInstance().trackModuleExposureWithPageId(pageId, eventId, paramArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计模块点击事件
     * @param info 事件信息
     * pageId 页面信息
     * eventId 事件Id
     */
    public static void TrackModuleClickWithPageId(String info) {

        try {
            JSONObject ob = new JSONObject(info);

            String pageId = ob.getString("pageId");
            String eventId = ob.getString("eventId");

            __logData(info);

            SourceDataAPI.sharedInstance().trackModuleClickWithPageId(pageId, eventId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 预设自定义属性
     * customInfo "{
     *          "$token":"aaaa-123", // 默认属性
     *          "$paytype":"alipay", // 默认属性
     *          "$price":"123123", // 默认属性
     *          "$deviceId": "xxxxx", // 大数据赋值
     *          "$abcas": "abcdasd", // 自定义
     *          "$bcdsad": "bcdsad", // 自定义
     *          "$gameinfo": "bcdsad" // 自定义
     * }"
     * 必须通过$符号来标识发送属性
     * @param info
     * eventId 事件Id 对应事件统计ID 预设eventId ="*" 为通用属性
     * custom 自定义属性
     */
    public static void PresetCustomProperties(String info) {
        try {
            JSONObject ob = new JSONObject(info);

            String customInfo = ob.getString("custom");
            String eventId = ob.getString("eventId");

            __logData(info);

            SourceDataAPI.sharedInstance().presetCustomProperties(new JSONObject(customInfo), eventId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 预设事件属性
     * 预设param参数
     * paramInfo "{
     *       "$ax":"12323",
     *       "$abc":"123123"
     * }"
     * @param info
     * eventId 事件Id 对应事件统计ID 预设eventId ="*" 为通用参数
     * param 事件参数
     */
    public static void PresetParamProperties(String info){

        try {
            JSONObject ob = new JSONObject(info);

            String paramInfo = ob.getString("param");
            String eventId = ob.getString("eventId");

            __logData(info);

            SourceDataAPI.sharedInstance().presetParamProperties(new JSONObject(paramInfo), eventId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计自定义事件
     * @param info 事件信息
     * param 自定义属性 （自定义参数 大数据定义） 必须通过$符号来标识发送属性
     * {
     *     "$token":"aaaa-123", // 默认属性
     *     "$paytype":"alipay", // 默认属性
     *     "$price":"123123", // 默认属性
     *     "$abc": "as", // 自定义属性
     *     "$bacd": "ascas" // 自定义属性
     * }
     * eventType 自定义事件
     */
    public static void TrackCustomEvent(String info) {

        try {
            JSONObject ob = new JSONObject(info);

            String paramInfo = ob.getString("param");
            String eventId = ob.getString("eventType");

            __logData(info);

            SourceDataAPI.sharedInstance().trackCustomEvent(eventId, new JSONObject(paramInfo));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册事件统计接口
     * @param info 事件信息
     * accountType 注册渠道 大数据定义
     */
    public static void TrackRegisterWithAccountType(String info) {
        try {
            JSONObject ob = new JSONObject(info);

            int accountType = ob.getInt("accountType");

            __logData(info);

            SourceDataAPI.sharedInstance().trackRegisterWithAccountType(accountType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆事件统计接口
     * @param info 事件信息
     * accountType 登录渠道 大数据定义
     */
    public static void TrackLoginWithAccountType(String info) {

        try {
            JSONObject ob = new JSONObject(info);

            int accountType = ob.getInt("accountType");

            __logData(info);

            SourceDataAPI.sharedInstance().trackLoginWithAccountType(accountType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登陆事件统计接口
     */
    public static void TrackLogout(){
        SourceDataAPI.sharedInstance().trackLogout();
    }

    /**
     * 游戏开始事件统计接口
     * 数据格式
     * {
     *   "gameType": "gameType",
     * }
     * gameType 游戏编号 大数据定义
     */
    public static void TrackGameStartWithType(String info){

        try {
            JSONObject ob = new JSONObject(info);

            String gameType = ob.getString("gameType");

            __logData(info);

            SourceDataAPI.sharedInstance().trackGameStartWithType(gameType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 游戏结束事件统计接口
     * 数据格式// status 结束状态[枚举]
     * SourceDataGameMatchStatusUncompleted 未结束
     * SourceDataGameMatchStatusSuccess  游戏成功
     * SourceDataGameMatchStatusFail 游戏失败
     * SourceDataGameMatchStatusWin 游戏胜利
     * SourceDataGameMatchStatusLose 游戏失败
     * SourceDataGameMatchStatusDraw 游戏平局
     *
     * {
     *   "gameType": "gameType",
     *   "duration": "duration",
     *   "status": "success"
     * }
     */
    public static void TrackGameEndWithType(String info) {

        try {
            JSONObject ob = new JSONObject(info);

            String gameType = ob.getString("gameType");
            int duration = ob.getInt("duration");
            AopConstants.SourceDataGameMatchStatus status = AopConstants.SourceDataGameMatchStatus.SourceDataGameMatchStatusUncompleted;

            if (ob.has("status") && mStatusMap.containsKey(ob.getString("status"))) {
                status = mStatusMap.get(ob.getString("status"));
            }

            __logData(info);

            SourceDataAPI.sharedInstance().trackGameEndWithType(gameType, duration, status);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置广告主Id(发送大数据前设置)
     * @param info oaid
     */
    public static void SetOaid(String info) {
        mOaid = info;
        __logData(info);
        SourceDataAPI.sharedInstance().setOAID(info);
    }

    /**
     * 首次启动
     */
    public static void TrackAppInstall() {
        __logData("安装后首次启动");

        try {
            // 安装后首次启动只能被调用一次
            if (KLStorage.getInstance().getBoolean("__is_first_install_app_val_tmp", true)) {
                __logData("只能第一次调用--！！");
                KLLog.error("提示", "第一次安装 app");
                KLStorage.getInstance().putBoolean("__is_first_install_app_val_tmp", false);
                SourceDataAPI.sharedInstance().trackAppInstall();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * user
     * 设置用户ID，此ID应该与游戏内的ID保持一致
     * @param info 用户ID
     */
    public static void SetUserId(String info) {
        __logData(info);
        SourceDataAPI.sharedInstance().user.setUserId(info);
    }

    /**
     * 上传用户信息
     * info 自定义属性
     * {
     *     "$game_name":"大数据"
     * }
     * @param info
     */
    public static void AddUserCustomProperties(String info) {
        try {
            JSONObject ob = new JSONObject(info);
            __logData(info);
            SourceDataAPI.sharedInstance().user.addUserCustomProperties(ob);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除用户信息
     */
    public static void ResetUserInfos(){
        SourceDataAPI.sharedInstance().user.resetUserInfos();
    }

    /**
     * 获取大数据UUID
     */
    public static String GetUUID(){
        return SourceDataAPI.sharedInstance().getSourceDataUUID();
    }

    /**
     * Prints only when KLCall.isDebug() is true.
     */
    private static void __logData(String info) {

        if (KLCall.isDebug() == false) {
            return;
        }

        KLLog.print("大数据log", info);
    }

}

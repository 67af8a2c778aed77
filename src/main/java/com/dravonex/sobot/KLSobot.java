/*
 * Wraps the SobotApi customer-service SDK behind static methods that take JSON strings from a
 * script layer. InitSobot must run first. It captures the activity and context that most other
 * methods pass to SobotApi, stores the app key, and starts the SDK on the UI thread. The setters
 * only fill one shared Information object, created lazily, which StartSobotChat and
 * openSobotHelpCenter hand to the SDK, so settings must be made before a chat is opened.
 * ExitSobotChat discards that object and unregisters the two receivers that RegisterSobotListener
 * added; unread-count broadcasts become JSON passed back through KLBack.
 */
package com.dravonex.sobot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.sobot.chat.SobotApi;
import com.sobot.chat.api.apiUtils.SobotBaseUrl;
import com.sobot.chat.api.enumtype.SobotAutoSendMsgMode;
import com.sobot.chat.api.enumtype.SobotChatTitleDisplayMode;
import com.sobot.chat.api.model.Information;
import com.quavedor.script.KLBack;
import com.quavedor.utilslib.KLEventName;
import com.quavedor.utilslib.KLLog;
import com.quavedor.utilslib.KLTool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KLSobot {

    /**
     * Set by InitSobot; the SobotApi calls and receiver registrations below use it, so calls made
     * before InitSobot pass null.
     */
    private static Context mContext = null;
    private static Activity mActivity = null;

    /**
     * Kept so ExitSobotChat can unregister them; null means not registered or already released.
     */
    private static SobotReceiver mSobotReceiver = null;
    private static SobotNotificationClickReceiver nClickReceiver = null;

    private static Information mInformation = null;
    /**
     * Creates the shared settings object on first use; after ExitSobotChat nulls it, the next call
     * starts over with a fresh object, dropping earlier user info and options.
     */
    private static Information getInformation() {
        if (mInformation ==null ) {
            mInformation = new Information();
        }
        return mInformation;
    }

    /**
     * Must come before the other methods, since it captures the activity and context they use; the
     * key is also kept in mAppkey for the later chat, help-center and leave-message calls.
     */
    public static void InitSobot(String info) {

        mActivity = KLTool.getActivity();
        mContext = KLTool.getContext();

        String sobotKey = "";
        String uid = "";
        String host = "https://support.example";
        String robotFlag = "";

        // Keys are read in order and the first missing one throws, keeping earlier values and
        // leaving later ones at their initial values: a payload without robotFlag still
        // initialises with an empty robot code, while one without sobotKey ends in the error log
        // below.
        try {
            JSONObject object = new JSONObject(info);
            sobotKey = object.getString("sobotKey");
            uid = object.getString("uid");
            host = object.getString("host");

            // 非必填参数
            robotFlag = object.getString("robotFlag");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Only sobotKey and host are checked; an empty uid or robotFlag still proceeds.
        if (TextUtils.isEmpty(sobotKey) || TextUtils.isEmpty(host)) {
            KLLog.error("客服 key is null");
            return;
        }

        mAppkey = sobotKey;

        __initSobot(sobotKey, uid, host, robotFlag);
    }

    private static String mAppkey;
    /**
     * Runs on the activity's UI thread, so setup finishes after InitSobot returns; the host is set
     * before initSobotSDK so the SDK starts against it. robotFlag is never null here, only empty
     * when absent.
     */
    private static void __initSobot(final String sobotKey, final String uid, final String host, final String robotFlag){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SobotBaseUrl.setHost(host);
                KLSobot.getInformation().setAppkey(sobotKey);
                if (robotFlag.length() > 0) {
                    KLSobot.getInformation().setRobotCode(robotFlag);
                }
                SobotApi.initSobotSDK(KLTool.getApplication(), sobotKey, uid);
            }
        });
    }

    /**
     * Absent text keys become empty strings, except avatarUrl, where an empty value leaves any
     * earlier face untouched. Malformed JSON throws JSONException to the caller.
     */
    public static void SetUserInfo(String info) throws JSONException {

        if (TextUtils.isEmpty(info)) {
            return;
        }

        JSONObject object = new JSONObject(info);

        Information information = getInformation();

        //用户id，是会话身份标识
        information.setUid(object.optString("uid", ""));

        //用户昵称
        information.setUname(object.optString("uname", ""));

        //初始化时的咨询主题
        information.setVisitTitle(object.optString("title", ""));

        //用户头像Url
        String face = object.optString("avatarUrl", "");
        if (!TextUtils.isEmpty(face)) {
            information.setFace(face);
        }
        //用户真实姓名
        information.setRealname(object.optString("realname", ""));
        //用户邮箱
        information.setEmail(object.optString("email", ""));
        //用户电话号码
        information.setTel(object.optString("phonenum", ""));

        //用户自定义字段
        Map<String, String> customInfo = new HashMap<String, String>();
        // The map is replaced on every call, so a payload without custominfo clears earlier
        // entries; values are converted by optString, e.g. {"level":5} stores level -> "5".
        JSONObject custoObj = object.optJSONObject("custominfo");
        if (custoObj != null) {
            for (Iterator<String> it = custoObj.keys(); it.hasNext();) {
                String key = it.next();
                String value = custoObj.optString(key,"");
                customInfo.put(key, value);
            }
        }
        information.setCustomInfo(customInfo);

    }

    /**
     * Unlike SetUserInfo, the whole payload is the map: its top-level keys replace the customer
     * fields, with values converted to strings.
     */
    public static void SetCustomField(String info) throws JSONException {

        if(TextUtils.isEmpty(info)) {
            return;
        }

        //用户自定义字段
        Map<String, String> customerField = new HashMap<>();
        JSONObject custoObj = new JSONObject(info);

        Information information = getInformation();

        for (Iterator<String> it = custoObj.keys(); it.hasNext();) {
            String key = it.next();
            String value = custoObj.optString(key,"");
            customerField.put(key, value);
        }

        information.setCustomerFields(customerField);
    }

    public static void SetSatisfactionEnabled(boolean enabled) {
        getInformation().setShowSatisfaction(enabled);
    }

    /**
     * Passed straight to the SDK with the stored context rather than kept in Information.
     */
    public static void SetEvaluationCompleteExit(boolean exit) {
        SobotApi.setEvaluationCompletedExit(mContext, exit);
    }

    public static void SetHistoryTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return;
        }

        // A non-numeric time throws NumberFormatException to the caller.
        SobotApi.hideHistoryMsg(mContext, Long.parseLong(time));
    }

    /**
     * The key is set again because ExitSobotChat may have replaced Information with a fresh object
     * lacking it; the chat opens on the UI thread with whatever settings were stored before this
     * call.
     */
    public static void StartSobotChat() {
        KLTool.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Information info = getInformation();
                info.setAppkey(mAppkey);
                SobotApi.startSobotChat(mContext, info);
            }
        });
    }

    public static void openLeanve(String info) throws JSONException {

        // Parsed before the key check, so malformed info throws even when the SDK was never
        // initialised; without a stored key nothing opens. The uid comes from the shared
        // Information as set by SetUserInfo.
        Boolean isTickect = new JSONObject(info).optBoolean("isOnlyShowTicket", false);
        if(TextUtils.isEmpty(mAppkey)) {
            return;
        }
        SobotApi.startToPostMsgActivty(mContext, mAppkey, getInformation().getUid(), isTickect);
    }

    /**
     * Re-applies the key like StartSobotChat, but runs on the calling thread.
     */
    public static void openSobotHelpCenter() {
        Information info = getInformation();
        info.setAppkey(mAppkey);
        SobotApi.openSobotHelpCenter(mContext, info);
    }

    /**
     * Settings are cleared first; each receiver is unregistered only if held and its field nulled,
     * so a second call does not unregister it again.
     */
    public static void ExitSobotChat() {
        mInformation = null;

        if (mSobotReceiver != null) {
            mContext.unregisterReceiver(mSobotReceiver);
            mSobotReceiver = null;
        }

        if (nClickReceiver != null) {
            mContext.unregisterReceiver(nClickReceiver);
            nClickReceiver = null;
        }

        SobotApi.exitSobotChat(mContext);
    }

    public static void setNotificationFlag(boolean isShow) {
    }

    /**
     * Existing receiver instances are reused; a new IntentFilter is built for the second receiver
     * so each one listens to a single action.
     */
    public static void RegisterSobotListener() {

        IntentFilter filter = new IntentFilter();

        if (nClickReceiver == null) {
            nClickReceiver = new SobotNotificationClickReceiver();
        }

        filter.addAction("sobot_notification_click");
        mContext.registerReceiver(nClickReceiver, filter);

        if (mSobotReceiver == null) {
            mSobotReceiver = new SobotReceiver();
        }

        filter = new IntentFilter("sobot_unreadCountBrocast");
        mContext.registerReceiver(mSobotReceiver, filter);
    }

    public static int GetUnreadMsgCount() {
        // Uses the uid currently held in Information; after ExitSobotChat that is the uid of a
        // freshly created object.
        return SobotApi.getUnreadMsg(mContext, getInformation().getUid());
    }

    public static void SetChatTitle(String title) {

        // A null or empty title returns the SDK to its default title; any other text is shown as a
        // fixed title.
        if(TextUtils.isEmpty(title)) {
            SobotApi.setChatTitleDisplayMode(mContext, SobotChatTitleDisplayMode.Default, "");
        }else {
            SobotApi.setChatTitleDisplayMode(mContext, SobotChatTitleDisplayMode.ShowFixedText, title);
        }
    }

    /**
     * Flags are read as strings and compared to "true", so any other value, including "TRUE",
     * counts as false. artificialIntelligenceNum is applied only when the robot is on; it and
     * kefuMode go through Integer.parseInt, so non-numeric text throws NumberFormatException to
     * the caller.
     */
    public static void setCustomMode(String info) throws JSONException {
        // 机器人接待 和人工接待

        if (TextUtils.isEmpty(info)) {
            return;
        }

        Information information = getInformation();
        JSONObject ob = new JSONObject(info);

        // 机器人开关  true:开 false:关
        String artificialIntelligence = ob.optString("artificialIntelligence", "false");
        information.setArtificialIntelligence("true".equals(artificialIntelligence));

        // 机器人转人工策略，仅在开启机器人时设置，默认3
        String artificialIntelligenceNum = ob.optString("artificialIntelligenceNum", "3");
        if ("true".equals(artificialIntelligence)) {
            information.setArtificialIntelligenceNum(Integer.parseInt(artificialIntelligenceNum));
        }

        // 是否开启语音 默认开启
        String useVoice = ob.optString("useVoice", "true");
        information.setUseVoice("true".equals(useVoice));

        // 是否启用机器人朗读 默认关闭
        String useRobotVoice = ob.optString("useRobotVoice", "false");
        information.setUseRobotVoice("true".equals(useRobotVoice));

        // 客服接待模式 默认-1
        String kefuMode = ob.optString("kefuMode", "-1");
        information.setInitModeType(Integer.parseInt(kefuMode));

        // 转人工关键字 逗号分隔 默认:转人工
        String transferKey = ob.optString("transferKey", "转人工");
        // Split on commas with no trimming: "a,b" gives two keywords, "a, b" gives "a" and " b",
        // and repeats collapse in the set.
        String[] vars = transferKey.split(",");
        HashSet<String> transferKeyWord=new HashSet<String>();
        for (String key:vars) {
            transferKeyWord.add(key);
        }
        information.setTransferKeyWord(transferKeyWord);
    }

    /**
     * 设置技能组
     * @param info skillSetId 技能组Id, skillSetName 技能组名称
     * @throws JSONException
     */
    public static void SetCustomSkillSet(String info) throws JSONException {

        // Each field is set only when non-empty, so an empty value keeps what an earlier call
        // stored.
        if (TextUtils.isEmpty(info)) {
            return;
        }

        Information information = getInformation();

        JSONObject ob = new JSONObject(info);

        String skillId = ob.optString("skillSetId", "");

        if (!TextUtils.isEmpty(skillId)) {
            information.setSkillSetId(skillId);
        }

        String skillName = ob.optString("skillSetName","");
        if(!TextUtils.isEmpty(skillName)){
            information.setSkillSetName(skillName);
        }

    }

    /**
     * 设置robotCode
     * @param info robotCode
     */
    public static void setRobotCode(String info) {
        if (!TextUtils.isEmpty(info)) {
            getInformation().setRobotCode(info);
        }
    }

    /**
     * 设置指定客服接待
     * @param flag 0 保持为0，其他值按1处理
     * @param value 客服Id
     */
    public static void setTranReceptionistInfo(int flag, String value) {
        // Any non-zero flag, e.g. 5 or -1, is stored as 1.
        if (flag == 0) {
            flag = 0;
        }else {
            flag = 1;
        }

        getInformation().setTranReceptionistFlag(flag);
        // An empty value keeps the receptionist id from earlier calls.
        if(!TextUtils.isEmpty(value)){
            getInformation().setReceptionistId(value);
        }

    }

    public static void setAutoSendMsgMode(String mode, String content) {
        // mode: sendToRobot / sendToOperator / sendToAll，其他值使用默认模式
        SobotAutoSendMsgMode autoSendMsgMode = SobotAutoSendMsgMode.Default;
        if ("sendToRobot".equals(mode)) {
            autoSendMsgMode = SobotAutoSendMsgMode.SendToRobot;
        } else if ("sendToOperator".equals(mode)) {
            autoSendMsgMode = SobotAutoSendMsgMode.SendToOperator;
        } else if ("sendToAll".equals(mode)) {
            autoSendMsgMode = SobotAutoSendMsgMode.SendToAll;
        }

        getInformation().setAutoSendMsgMode(autoSendMsgMode.setContent(content));
    }

    /**
     * 设置优先排队
     * @param isQueueFirst 是否优先排队
     */
    public static void setQueueFirst(boolean isQueueFirst) {
        getInformation().setQueueFirst(isQueueFirst);
    }

    /**
     * Sends each unread-count broadcast to the script side as {unreadcount, lastmsg}, with the
     * count as a string (7 becomes "7"). A missing count reads as 0, and a null content leaves
     * lastmsg out, since put with a null value removes the key.
     */
    public static class SobotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int noReadCount = intent.getIntExtra("noReadCount", 0);
            String content = intent.getStringExtra("content");

            try {
                KLLog.print("sobot 未读消息:" + noReadCount);

                JSONObject ob = new JSONObject();
                ob.put("unreadcount", String.valueOf(noReadCount));
                ob.put("lastmsg", content);

                KLLog.print("SobotReceiver", ob.toString());

                KLBack.UBackFunc(ob, KLEventName.ESOBOT_RECEIVER_MSG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class SobotNotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the stored context rather than the receiver's context.
            mContext.startActivity(new Intent(KLTool.getApplication(), KLTool.getMainActivityClass()));
        }
    }
}

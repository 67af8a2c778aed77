/*
 * Names the events sent back from ad, verification, permission, location, customer-service and
 * push features. Every public name is its key text followed by the private Event_Tag suffix.
 * Because Event_Tag is private, the full values can only be reached through these constants, and
 * the suffix keeps them apart from plain strings with the same key text.
 */
package com.quavedor.utilslib;

public class KLEventName {
    /**
     * Appended to every name below, so changing it changes every event value at once.
     */
    private static final String Event_Tag = "__kl_event_back_tag__";
    //广告
    public static final String EVIDEO_AD_NO_KEY = "EVIDEO_AD_NO_KEY"+Event_Tag;
    public static final String EVIDEO_AD_SHOW_KEY = "EVIDEO_AD_SHOW_KEY"+Event_Tag;
    public static final String EVIDEO_AD_CLICK_KEY = "EVIDEO_AD_CLICK_KEY"+Event_Tag;
    public static final String EVIDEO_AD_COMPLETE_KEY = "EVIDEO_AD_COMPLETE_KEY"+Event_Tag;
    public static final String EVIDEO_AD_ERROR = "EVIDEO_AD_ERROR"+Event_Tag;
    /**
     * The constant is named EALL_AD_INIT, but its value is built from the text EOPPO_AD_INIT. Code
     * should therefore compare against the constant, not against a string built from its name.
     */
    public static final String EALL_AD_INIT = "EOPPO_AD_INIT"+Event_Tag;
    public static final String EVIDEO_AD_CLOSE_KEY = "EVIDEO_AD_CLOSE_KEY"+Event_Tag;
    public static final String EVIDEO_AD_REWARD_VERIFY_KEY = "EVIDEO_AD_REWARD_VERIFY_KEY"+Event_Tag;
    public static final String EVIDEO_AD_CACHED_KEY = "EVIDEO_AD_CACHED_KEY"+Event_Tag;

    public static final String ESPLASH_AD_NO_KEY = "ESPLASH_AD_NO_KEY"+Event_Tag;
    public static final String ESPLASH_AD_PRESENT_KEY = "ESPLASH_AD_PRESENT_KEY"+Event_Tag;
    public static final String ESPLASH_AD_CLICK_KEY = "ESPLASH_AD_CLICK_KEY"+Event_Tag;
    public static final String ESPLASH_AD_DISMISSED_KEY = "ESPLASH_AD_DISMISSED_KEY"+Event_Tag;
    public static final String ESPLASH_AD_ERROR = "ESPLASH_AD_ERROR"+Event_Tag;

    //易接口
    public static final String EDY_REAL_NAME_VERIFY = "EDY_REAL_NAME_VERIFY"+Event_Tag;
    public static final String EDY_FLOAT_MENU_PAY = "EDY_FLOAT_MENU_PAY"+Event_Tag;
    public static final String EDY_FLOAT_MENU_LOGINOUT = "EDY_FLOAT_MENU_LOGINOUT"+Event_Tag;


    public static final String EREQ_PERMISSION_KEY = "EREQ_PERMISSION_KEY"+Event_Tag;//申请权限
    public static final String ESET_PERMISSION_KEY = "ESET_PERMISSION_KEY"+Event_Tag;//设置权限
    public static final String EGPS_BACK_KEY = "EGPS_BACK_KEY"+Event_Tag;//定位信息

    public static final String EHW_SUPPORT_PAY_KEY = "EHW_SUPPORT_PAY_KEY"+Event_Tag;//是否支持支付

    //移动认证
    public static final String ESY_INIT_BACK = "ESY_INIT_BACK"+Event_Tag;//初始化返回
    public static final String ESY_AUTH_STATUS_BACK = "ESY_AUTH_STATUS_BACK"+Event_Tag;//认证环境检查
    public static final String ESY_PHONE_INFO = "ESY_PHONE_INFO"+Event_Tag;//获取用户手机号
    public static final String ESY_AUTH_RESULT_BACK = "ESY_AUTH_RESULT_BACK"+Event_Tag;//认证结果

    //sobot
    public static final String ESOBOT_RECEIVER_MSG = "ESOBOT_RECEIVER_MSG"+Event_Tag;


    //push
    public static final String EPUSH_TOKEN_VALUE = "EPUSH_TOKEN_VALUE"+Event_Tag;
    public static final String EPUSH_CLICK_NOTI = "EPUSH_CLICK_NOTI"+Event_Tag;
    public static final String EOAID_GET_KEY = "EOAID_GET_KEY"+Event_Tag;
}

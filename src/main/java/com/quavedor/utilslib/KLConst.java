/*
 * Holds the status codes and matching message strings that results are reported with, for example
 * Err_Success with Msg_Success after SDKStart finishes setup. Each code and its message are
 * separate constants, so callers must keep the pairs together. The vivo and oppo credential fields
 * are not final and start empty, so they stay empty until code assigns them at runtime.
 */
package com.quavedor.utilslib;

public class KLConst {
    //返回状态码
    public static final int Err_Success = 0;
    public static final int Err_Fail = 5001999;

    public static final String Msg_Success = "成功";
    public static final String Msg_Fail = "失败";

    public static final int Err_UnknowntErr = -3990102;
    public static final String Msg_UnknowntErr = "未知错误";

    public static final int Err_ExceptionJson = -3990101;
    public static final String Msg_ExceptionJson = "json解析异常";

    public static final int Err_NoNetwork = -3990103;
    public static final String Msg_NoNetwork = "网络不好";

    public static final int Err_Location = -3990100;
    public static final String Msg_Location = "定位失败";

    public static final int Err_OrderHandler = 2998118;
    public static final String Msg_OrderHandler = "有需要处理的订单";

    public static final int Err_LoginFail = 2998120;
    public static final String Msg_LoginFail = "登录失败";

    public static final int Err_LoginOutFail = 2998119;
    public static final String Msg_LoginOutFail = "退出登录失败";

    public static final int Def_InitVal = 4001123;//默认设置，默认值

    //vivo
    public static String VivoAppId = "";
    public static String VivoAppKey = "";

    //oppo
    public static String OppoSecret = "";
}

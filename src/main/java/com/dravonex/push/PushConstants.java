package com.dravonex.push;

/**
 * 友盟Message SDK 配置信息
 */
class PushConstants {

	//应用申请的appKey
	public static final String APP_KEY = "应用申请的Appkey";

	//应用申请的UmengMessageSecret
	public static final String MESSAGE_SECRET = "应用申请的UmengMessageSecret";

	//渠道名称，可自定义
	public static final String CHANNEL = "Umeng";


}

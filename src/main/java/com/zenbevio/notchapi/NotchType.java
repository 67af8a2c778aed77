package com.zenbevio.notchapi;

/**
 * NotchInterface builds classes directly and does not use this enum.
 */
public enum NotchType {
	NONE,      //其他
	HuaWei,   //华为
	XiaoMi,   //小米
	AndroidP, //Android P及以上
	OPPO,     //OPPO
	VIVO,     //VIVO
}

/*
 * Asks a vendor class, loaded through reflection, whether the notch feature flag is supported; an
 * exception is logged and leaves no notch and zero height.
 */
package com.zenbevio.notchapi;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchVivo extends NotchBase
{
	public NotchVivo(Context context)
	{
		super(context);
	}

	@Override
	protected void Init()
	{
		try
		{
			//获取vivo刘海类
			Class FtFeature = _context.getClassLoader().loadClass("android.util.FtFeature");
			//导入类中 方法，isFeatureSupport boolean型
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			//判断是否有刘海
			_hasNotch = (Boolean)get.invoke(FtFeature, VIVO_NOTCH);
			if (_hasNotch)
				_notchHeight = VIVO_NOTCH;
		} catch (Exception e) {
			Log.e("Notch", e.toString());
		}
		_isInit = true;
	}

	public static final int VIVO_FILLET = 0x00000008;
	//判断是否有刘海
	public static final int VIVO_NOTCH = 0x00000020;
}

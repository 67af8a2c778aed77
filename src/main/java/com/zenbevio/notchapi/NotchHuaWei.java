/*
 * Detects a notch by loading a vendor utility class through reflection and calling its static
 * methods; any exception is logged, and the detector is still marked initialised.
 */
package com.zenbevio.notchapi;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchHuaWei extends NotchBase
{
	public NotchHuaWei(Context context)
	{
		super(context);
	}

	@Override
	protected void Init()
	{
		try
		{
			//获取华为刘海类
			Class HwNotchSizeUtil = _context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			//判断是否有刘海
			_hasNotch = (Boolean)get.invoke(HwNotchSizeUtil);
			if (_hasNotch)
			{
				Method get_notch_size = HwNotchSizeUtil.getMethod("getNotchSize");
				int[] notch_size = (int[])get_notch_size.invoke(HwNotchSizeUtil);
				// The height comes from the second element only when exactly two values are
				// returned; otherwise it stays 0 even though a notch was reported.
				if (notch_size != null && notch_size.length == 2)
				{
					_notchHeight = notch_size[1];
				}
			}
		} catch (Exception e) {
			Log.e("Notch", e.toString());
		}
		_isInit = true;
	}
}

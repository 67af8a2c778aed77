/*
 * Detects a notch by reading the hidden android.os.SystemProperties class through reflection. The
 * property ro.miui.notch equal to 1 means a notch, and the height comes from the framework dimen
 * notch_height when that dimen exists. A failure is logged and leaves the defaults, and Init still
 * sets _isInit.
 */
package com.zenbevio.notchapi;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchXiaoMi extends NotchBase
{
	public NotchXiaoMi(Context context)
	{
		super(context);
	}

	@Override
	protected void Init()
	{
		try
		{
			//获取小米刘海属性
			Class SystemProperties = _context.getClassLoader().loadClass("android.os.SystemProperties");
			Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
			//判断是否有刘海
			_hasNotch = (Integer)getInt.invoke(SystemProperties, "ro.miui.notch", 0) == 1;
			if (_hasNotch)
			{
				int resourceId = _context.getResources().getIdentifier("notch_height", "dimen", "android");
				// getIdentifier returns 0 when the dimen is absent; in that case the height keeps
				// its default.
				if (resourceId > 0)
					_notchHeight = _context.getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Exception e) {
			Log.e("Notch", e.toString());
		}
		_isInit = true;
	}
}

/*
 * Detects a notch through the Android P display cutout API. Init reads the decor view's root
 * window insets; if the cutout has bounding rects, it records a notch whose height is the top safe
 * inset. Errors are logged, and Init marks the object initialized either way.
 */
package com.zenbevio.notchapi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class NotchAndroidP extends NotchBase
{
	public NotchAndroidP(Context context)
	{
		super(context);
	}

	@Override
	protected void Init()
	{
		try
		{
			//Android P 读取刘海区域
			WindowInsets insets = ((Activity)_context).getWindow().getDecorView().getRootWindowInsets();
			// Root insets can be null before the decor view is attached; that case leaves no notch
			// recorded.
			DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
			if (cutout != null && !cutout.getBoundingRects().isEmpty())
			{
				_hasNotch = true;
				_notchHeight = cutout.getSafeInsetTop();
			}
		} catch (Exception e) {
			Log.e("Notch", e.toString());
		}
		_isInit = true;
	}
}

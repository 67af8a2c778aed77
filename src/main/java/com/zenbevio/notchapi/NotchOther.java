/*
 * Fallback detector that always reports no notch and zero height, and marks itself initialised.
 */
package com.zenbevio.notchapi;

import android.content.Context;

public class NotchOther extends NotchBase
{
	public NotchOther(Context context)
	{
		super(context);
	}

	@Override
	protected void Init()
	{
		_hasNotch = false;
		_notchHeight = 0;
		_isInit = true;
	}
}

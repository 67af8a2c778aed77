/*
 * Base for notch detectors: the constructor stores the context, then calls the overridable Init,
 * where subclasses set the notch flag, height and init flag.
 */
package com.zenbevio.notchapi;

import android.content.Context;

public abstract class NotchBase
{
	protected Context _context;
	protected int _notchHeight = 0;
	protected boolean _hasNotch = false;
	protected boolean _isInit = false;

	public NotchBase(Context context)
	{
		_context = context;
		Init();
	}

	protected void Init()
	{
		_isInit = true;
	}

	public int getNotchHeight()
	{
		return _notchHeight;
	}

	public boolean hasNotch()
	{
		return _hasNotch;
	}

	public boolean IsInit()
	{
		return _isInit;
	}

	public void DisplayFullScreen()
	{
	}
}

/*
 * Static entry point that builds one notch detector per process and answers queries from it. Init
 * picks the Android P detector on API 28 and above, otherwise a vendor detector by manufacturer
 * name; the query methods delegate to it and return false or 0 before Init has run.
 */
package com.zenbevio.notchapi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class NotchInterface
{
	static NotchBase notchBase = null;

	public static void Init(Context context)
	{
		// Only the first call builds a detector; later calls, even with another context, keep it.
		if (notchBase == null)
		{
			getNotchType(context);
		}
	}

	public static boolean IsInit()
	{
		if (notchBase != null)
			return notchBase.IsInit();
		return false;
	}

	public static boolean IshasNotch()
	{
		if (notchBase != null)
			return notchBase.hasNotch();
		return false;
	}

	public static int getNotchHeight()
	{
		if (notchBase != null)
			return notchBase.getNotchHeight();
		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	//private
	private static void getNotchType(Context context)
	{
		// Upper-casing lets the contains checks match any casing, so "Huawei" becomes "HUAWEI".
		String upperManufacturer = Build.MANUFACTURER.toUpperCase();
		Log.i("Notch", "upperManufacturer:" + upperManufacturer);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			notchBase = new NotchAndroidP(context);
		}
		else
		{
			//掉用HW，小米，VIVO，OPPO的方法
			if (upperManufacturer.contains("HUAWEI"))
			{
				notchBase = new NotchHuaWei(context);
			}
			else if (upperManufacturer.contains("XIAOMI"))
			{
				notchBase = new NotchXiaoMi(context);
			}
			else if (upperManufacturer.contains("OPPO"))
			{
				notchBase = new NotchOppo(context);
			}
			else if (upperManufacturer.contains("VIVO"))
			{
				notchBase = new NotchVivo(context);
			}
			else
			{
				notchBase = new NotchOther(context);
			}
		}
	}
}

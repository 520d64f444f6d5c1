/*
 * Holds process-wide device facts: a static initializer records a brand flag and the SDK level
 * when the class loads, and init(Context) fills the screen size fields from the default display's
 * metrics. The px/dip conversions read the density that init stores, so init must run first. Until
 * it does, the density is 0, px2dip yields Integer.MAX_VALUE and dip2px yields 0. A nested helper
 * builds a random UUID string with its hyphens removed.
 */
package com.evrovan.medicinelib.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

public class DeviceUtil
{
	/**
	 * Ratio of the display's densityDpi to the 160 dpi baseline; it stays 0 until init runs.
	 */
	private static float ScreenScale = 0;// 屏幕密度

	public static float ScreenWidthInPixels;// 屏幕以px为单位的宽度
	public static float ScreenHeightPixels;// 屏幕以px为单位的高度
	public static float ScreenWidthInDip;// 屏幕以dip为单位的宽度
	public static float ScreenHeightDip;// 屏幕以dip为单位的高度

	public static boolean isSamSung = false; // 三星
	public static boolean isXiaomi = false; // 小米
	public static boolean isHuaWei = false; // 华为
	public static boolean isOppo = false; // Oppo
	public static boolean isMeizu = false; // 魅族

	public static int SDKINT = 0; // sdk version

	static
	{
		String brand = android.os.Build.BRAND;
		if (null != brand)
		{
			// Lowercased so the checks below ignore case. Samsung matches as a substring, the
			// other brands only as the whole string, and the else-if chain sets at most one flag.
			brand = brand.toLowerCase();
			// 三星
			if ("samsung".equals(brand) || brand.indexOf("samsung") != -1)
			{
				isSamSung = true;
				// 小米
			}
			else if ("xiaomi".equals(brand))
			{
				isXiaomi = true;
				// 华为
			}
			else if ("huawei".equals(brand))
			{
				isHuaWei = true;
			}
			else if ("oppo".equals(brand))
			{
				isOppo = true;
			}
			else if ("meizu".equals(brand))
			{
				isMeizu = true;
			}
		}
		SDKINT = Build.VERSION.SDK_INT;
	}

	/**
	 * 应该在app启动时,调用
	 * 
	 * @param context
	 */
	public static void init(Context context)
	{
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

		// Example: a 480 dpi screen gives 480 / 160 = 3, so a 1080 px wide screen is stored as 360
		// dip.
		ScreenScale = mDisplayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		ScreenWidthInPixels = mDisplayMetrics.widthPixels;
		ScreenHeightPixels = mDisplayMetrics.heightPixels;
		ScreenWidthInDip = px2dip(ScreenWidthInPixels);
		ScreenHeightDip = px2dip(ScreenHeightPixels);
	}

	/**
	 * px to dip
	 * 
	 * @param pxValue
	 * @return dip
	 */
	public static int px2dip(float pxValue)
	{
		// Adding 0.5 before the int cast rounds to nearest for non-negative input. Example: 100 px
		// at scale 3 gives 33.33 + 0.5, stored as 33.
		return (int) (pxValue / ScreenScale + 0.5f);
	}

	/**
	 * dip to px
	 * 
	 * @param dipValue
	 * @return px
	 */
	public static int dip2px(float dipValue)
	{
		// Same rounding: 12 dip at scale 2.75 gives 33 + 0.5, stored as 33.
		return (int) (dipValue * ScreenScale + 0.5f);
	}

	/**
	 * 动态生成去掉连字符的UUID
	 */
	public static class UUIDUtil
	{
		public static String getUUID()
		{
			// UUID.toString always has the 8-4-4-4-12 layout with hyphens at indexes 8, 13, 18 and
			// 23. The loops below skip exactly those indexes, leaving 32 hex digits.
			String s = UUID.randomUUID().toString();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 8; i++)
			{
				sb.append(s.charAt(i));
			}
			for (int i = 9; i < 13; i++)
			{
				sb.append(s.charAt(i));
			}
			for (int i = 14; i < 18; i++)
			{
				sb.append(s.charAt(i));
			}
			for (int i = 19; i < 23; i++)
			{
				sb.append(s.charAt(i));
			}
			for (int i = 24; i < s.length(); i++)
			{
				sb.append(s.charAt(i));
			}

			return sb.toString();
		}

		/**
		 * Prints 100 sample values when the class is run on its own.
		 */
		public static void main(String[] args)
		{
			for (int i = 0; i < 100; i++)
			{
				System.out.println(getUUID());
			}
		}
	}

}

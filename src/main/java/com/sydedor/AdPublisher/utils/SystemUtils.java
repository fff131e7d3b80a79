/*
 * Static helpers for device facts, dp/sp/px conversions, and the URL-safe Base64 that packs
 * request parameters into a single query value.
 */
package com.sydedor.AdPublisher.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;

import java.nio.charset.StandardCharsets;

/**
 * 设备信息、尺寸换算和请求参数编码
 */
public class SystemUtils {

	/** 请求参数编码：URL安全的Base64，不换行 */
	public static String encode(String text) {
		// URL_SAFE replaces + and / with - and _ so the result fits in a query string, and NO_WRAP
		// keeps it on one line; padding stays, e.g. "ab" encodes to "YWI=".
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/** encode的逆运算，无法解码时返回null */
	public static String decode(String text) {
		try {
			// Trimming first means a trailing newline in an answer does not break decoding;
			// malformed input returns null.
			return new String(Base64.decode(text.trim(), Base64.URL_SAFE),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** 模拟器标记：1为模拟器，0为真机 */
	public static int getEmulatorFlags() {
		// Returns 1 when any one of these build strings matches, otherwise 0.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.contains("robolectric")
				|| Build.MODEL.contains("Emulator")
				|| Build.PRODUCT.contains("sdk") ? 1 : 0;
	}

	/** 设备描述：厂商、型号和系统版本 */
	public static String getDeviceInfo(Context context) {
		return Build.MANUFACTURER + "|" + Build.MODEL + "|"
				+ Build.VERSION.RELEASE;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	public static boolean isTablet(Context context) {
		// Large and xlarge screen layouts both count as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static float dpToPx(float dp, Resources resources) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				resources.getDisplayMetrics());
	}

	public static float pxToDp(float px, Resources resources) {
		// e.g. 300 px at density 2.0 gives 150 dp.
		return px / resources.getDisplayMetrics().density;
	}

	public static float spToPx(float sp, Resources resources) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				resources.getDisplayMetrics());
	}

	public static int getScreenWidth(Resources resources) {
		return resources.getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Resources resources) {
		return resources.getDisplayMetrics().heightPixels;
	}
}

/*
 * Reads device identity values: tablet detection from the screen size bucket, the Android ID, and
 * the IMEI. On API 26 and up the IMEI comes from TelephonyManager, and below that from a system
 * property read by reflection. Failures are logged and become an empty string; getIMEI() returns
 * null only when no telephony service is available.
 */
package com.drasatro.duck.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.drasatro.duck.App;
import com.drasatro.duck.util.androidcodeutil.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 获取android设备相关信息的工具类
 */
@SuppressWarnings("ALL")
public final class DeviceUtils {

	private static final String TAG = "DeviceUtils";

	/**
	 * 是否是平板
	 * Whether the current screen is tablet.
	 */
	public static boolean isTablet() {
		// Masks out the size bits of screenLayout, so the large and xlarge buckets count as tablet
		// and small and normal do not.
		return (Utils
				.getApp()
				.getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 通过反射拿到手机的imei
	 */
	public static String getIMEI(int slotId) {
		try {
			// SystemProperties is a hidden platform class, so its get(key, default) is reached
			// through reflection. The empty default makes a missing property come back as an empty
			// string.
			Class<?> class1 = Class.forName("android.os.SystemProperties");
			Method method = class1.getMethod("get", String.class, String.class);
			String uniqueId = (String) method.invoke(null, "ril.gsm.imei", "");

			if (!TextUtils.isEmpty(uniqueId)) {
				// The property may list one IMEI per SIM slot, separated by commas, and slotId
				// picks one. An out-of-range slot keeps the whole string, so "A,B" with slotId 2
				// returns "A,B".
				String[] split = uniqueId.split(",");
				if (split.length > slotId) {
					uniqueId = split[slotId];
				}
				Log.e(TAG, "getIMEI imei: "+uniqueId);
				return uniqueId;
			}

		} catch (NoSuchMethodException |IllegalAccessException |InvocationTargetException |ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG,"getIMEI error : "+e.getMessage()) ;
		}

		return "";
	}

	@SuppressLint("MissingPermission")
	public static String getIDFA() {
		return Settings.System.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**获取当前手机的IMEI码*/
	@SuppressLint("MissingPermission")
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null){
			// getImei() exists from API 26; older devices use the reflection path for slot 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					return tm.getImei();
				} catch (SecurityException e) {
					Log.e(TAG, "getIMEI error : " + e.getMessage());
					return "";
				}
			} else {
				return getIMEI(0);
			}
		}
		return null;
	}
}

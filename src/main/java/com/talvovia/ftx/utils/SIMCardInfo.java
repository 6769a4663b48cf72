/*
 * Reads the phone number, IMSI and device id from the telephony service. Each getter returns null
 * when the service is missing or the call throws; getDeviceId also falls back to ANDROID_ID when
 * no device id comes back.
 */
package com.talvovia.ftx.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 手机sim卡信息：手机号码、IMSI、设备ID。
 * 没有权限（SecurityException）或没有sim卡时不抛出异常，返回null，由调用者替换成默认值。
 */
public class SIMCardInfo {
	private Context context;
	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		this.context = context;
		try {
			// A failed lookup leaves the manager null, and every getter then skips the telephony
			// call.
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			telephonyManager = null;
		}
	}

	/**
	 * 获取手机号码，取不到时返回null
	 */
	@SuppressWarnings("deprecation")
	public String getPhoneNumber() {
		if (telephonyManager == null) {
			return null;
		}
		try {
			// The value can also come back null or empty when the SIM does not store a number.
			return telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取手机IMSI号，取不到时返回null
	 */
	public String getPhoneImsi() {
		if (telephonyManager == null) {
			return null;
		}
		try {
			return telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取设备ID（IMEI）。新系统上没有特权权限时取不到，改用ANDROID_ID。
	 */
	@SuppressWarnings("deprecation")
	public String getDeviceId() {
		String deviceId = null;
		if (telephonyManager != null) {
			try {
				deviceId = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				deviceId = null;
			} catch (Exception e) {
				deviceId = null;
			}
		}
		// An empty string is handled like null, so the fallback runs in both cases.
		if (deviceId == null || deviceId.length() == 0) {
			try {
				deviceId = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				// If even ANDROID_ID cannot be read, the method returns null.
				deviceId = null;
			}
		}
		return deviceId;
	}
}

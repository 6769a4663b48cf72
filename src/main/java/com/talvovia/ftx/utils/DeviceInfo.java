/*
 * Static accessors that read the device's manufacturer, model, Android release name and SDK level
 * from android.os.Build and return each one as a String.
 */
package com.talvovia.ftx.utils;

public class DeviceInfo {
	
	
	/**
	 * 硬件制造商
	 * @return  获取硬件信息
	 */
	public static String getManufacturerInfo(){
		return android.os.Build.MANUFACTURER;
	}
	
	/**
	 * 
	 * @return  获取手机型号
	 */
	public static String getModleInfo(){
		return android.os.Build.MODEL;
	}
	
	/**
	 * 
	 * @return  获取安卓版本
	 */
	public static String getVersionReleaseInfo(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取sdk版本
	 * 
	 * @return
	 */
	public static String getVersionSDKInfo(){
		return android.os.Build.VERSION.SDK_INT+"";
	}
}

/*
 * Prepares process-wide state when the application starts. It creates the FTX folder and a
 * minfoFtx.jpg file on external storage, enables Umeng push and saves the device token in shared
 * preferences, and configures the image loader with the app's cache directory. A static activity
 * list lets finishAll close every registered activity together.
 */
package com.talvovia.ftx.base;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.utils.ImageLoaderConfig;
import com.talvovia.ftx.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.ArrayList;

public class BaseApplication extends Application {

	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String BASE_PATH = SD_PATH + "/FTX/";

	/**
	 * Static, so one list is shared by the whole process; addActivity appends to it and nothing
	 * here removes entries.
	 */
	public static ArrayList<Activity> activitylist = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		initFile();
		initUmeng(); // 友盟推送
		initImageLoader();
	}

	private void initFile() {
		try {
			File fileApplication = new File(BASE_PATH);
			if (!fileApplication.exists()) {
				fileApplication.mkdirs();
			}
			File fad = new File(BASE_PATH + "minfoFtx.jpg");
			if (!fad.exists()) {
				fad.createNewFile();
			}
		} catch (Exception e) {
			// Failures while creating the folder or file are only printed, so startup goes on
			// without them.
			e.printStackTrace();
		}
	}

	private void initImageLoader() {
		File fileCache = StorageUtils
				.getCacheDirectory(getApplicationContext());
		LogUtils.i("file cache -->" + fileCache.getAbsolutePath());
		ImageLoaderConfig.initImageLoader(getApplicationContext(), fileCache);
	}

	public String umeng_token;

	// 初始化友盟推送
	private void initUmeng() {
		PushAgent mPushAgent = PushAgent.getInstance(BaseApplication.this);
		mPushAgent.enable();
		// The registration id is read right after enable() and stored under the key "UMengToken".
		String device_token = UmengRegistrar.getRegistrationId(this);
		SharedPreferencesUtils.getInstance(this).saveData("UMengToken",
				device_token);
		PushAgent.getInstance(BaseApplication.this).onAppStart();
	}

	public void addActivity(Activity activity) {
		activitylist.add(activity);
	}

	public void finishAll() {
		// Calls finish on each listed activity but leaves every entry in the list.
		for (int i = 0; i < activitylist.size(); i++) {
			activitylist.get(i).finish();
		}
	}

}

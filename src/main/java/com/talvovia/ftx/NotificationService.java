/*
 * A background service that, on its own thread, polls two server endpoints every three hours and
 * posts a status-bar notification when the app is not in the foreground. onCreate builds and
 * starts the poller thread. onDestroy clears the volatile poller field and interrupts the thread,
 * which ends the loop because it runs only while poller still refers to itself. Each cycle reads
 * the "SpFTX" preferences: if "game" is set, the CheckApply.php count is compared with a stored
 * per-user maximum, and CheckTel.php is always queried. Binding is not supported, since onBind
 * returns null.
 */
package com.talvovia.ftx;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.talvovia.ftx.ui.StartActivity;
import com.talvovia.ftx.utils.MinfoUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class NotificationService extends Service {
	/**
	 * Created in onCreate; it supplies the base post string, the user id and the server request
	 * call used in every polling cycle.
	 */
	private MinfoUtils mfu;
	/** The polling thread; onDestroy clears it, which ends its loop. */
	private volatile Thread poller;

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onRebind(Intent intent) {

	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Thread t = poller;
		poller = null;
		// Interrupting wakes the thread from its long sleep. The loop's catch logs the
		// InterruptedException, and the while test then sees poller no longer equals this thread
		// and exits.
		t.interrupt();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mfu = new MinfoUtils(this);

		poller = new Thread() {
			@Override
			public void run() {
				// Tests identity with the field rather than a boolean, so this thread stops once
				// the field is cleared or points at any other thread.
				while (poller == this) {
					try {
						// 3 * 60 * 60 * 1000 = 10,800,000 ms, or three hours. The sleep comes
						// first, so the first check runs three hours after creation, not at start.
						sleep(3 * 60 * 60 * 1000);

						// 消息查询
						SharedPreferences sp = getSharedPreferences("SpFTX",
								Context.MODE_MULTI_PROCESS);
						boolean isGame = sp.getBoolean("game", true);
						if (isGame) {
							String postUrl = getResources().getString(R.string.api_baseurl) + "CheckApply.php";
							String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
							String reqStr = mfu.getServerData(postUrl, postStr);
							if (reqStr != null) {
								JSONObject jsonObj = new JSONObject(reqStr);
								int errorcode = jsonObj.getInt("errorcode");
								if (errorcode == 0) {
									int req_intime = jsonObj.getInt("data");
									String var_name = mfu.getUserid() + "maxreq";
									// Defaults to 0 when the per-user key is absent, so for such a
									// user any positive server count passes the next test.
									int user_max_reqtime = sp.getInt(var_name,
											0);
									// Example: the server returns 5 and the stored value is 3, so
									// 5 > 3 and notification id 1 is posted unless the app is in
									// the foreground.
									if (req_intime > user_max_reqtime) {
										if (!getActivityIsRunning()) {
											sendMessageToTitle(1, "赛事申请通知");
										}
									}
								}
							}
						}

						// 手机号检查
						{
							String postUrl = getResources().getString(R.string.api_baseurl) + "CheckTel.php";
							String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
							String reqStr = mfu.getServerData(postUrl, postStr);
							if (reqStr != null) {
								JSONObject jsonObj = new JSONObject(reqStr);
								int errorcode = jsonObj.getInt("errorcode");
								// Only errorcode 6 leads to a notification; every other code,
								// including 0, is ignored.
								if (errorcode == 6) {
									if (!getActivityIsRunning()) {
										sendMessageToTitle(2, "手机号为发奖联系方式，请尽快完善");
									}
								}
							}
						}
					} catch (Exception e) {
						// Any failure in a cycle (network, JSON, interrupted sleep) skips the rest
						// of that cycle only; the loop keeps running until onDestroy.
						e.printStackTrace();
					}
				}
			}
		};
		poller.start();
	}

	// 判断应用进程是否在前台运行
	private boolean getActivityIsRunning() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		boolean isRunning = false;
		// Only an entry whose process name equals the package name and whose importance is
		// foreground counts, and the loop stops at the first match.
		for (RunningAppProcessInfo info : list) {
			if (info.processName.equals(getPackageName())
					&& info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	// 发送通知
	@SuppressLint("InlinedApi")
	private void sendMessageToTitle(int flag, String info) {

		// 创建一个NotificationManager的引用
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 定义Notification的各种属性
		int icon = R.drawable.notify_icon;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, info, when);

		SharedPreferences preference = getSharedPreferences("SpFTX",
				Context.MODE_MULTI_PROCESS);

		// 震动
		if (preference.getBoolean("shake", true)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// Durations in milliseconds alternate off and on: wait 0, vibrate 100, pause 200,
			// vibrate 300.
			notification.vibrate = new long[] { 0, 100, 200, 300 };
		}

		// 音效提醒
		if (preference.getBoolean("voice", true)) {
			AssetManager assetManager = getAssets();
			try {
				// An IOException here is only logged, and the notification is still posted without
				// sound.
				AssetFileDescriptor afd = assetManager.openFd("shaozi.mp3");
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				player.prepare();
				player.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Intent notificationIntent = new Intent(this, StartActivity.class); // 点击该通知后要跳转的Activity
		// Plain assignment replaces any earlier flags; auto-cancel removes the notification when
		// it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		// 把Notification传递给NotificationManager
		notification.setLatestEventInfo(this, "Ftx", info, contentIntent);
		// flag is used as the notification id, so ids 1 and 2 each replace their own earlier
		// notification instead of stacking.
		mNotificationManager.notify(flag, notification);
	}

}

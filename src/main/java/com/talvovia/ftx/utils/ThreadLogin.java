/*
 * Starts third-party login through ShareSDK for QQ, WeChat or Sina Weibo. On success it posts an
 * OpenIdEvent on the default EventBus carrying the platform's user id. Each method builds its own
 * event, registers a listener on the platform, then calls showUser(null) to begin, and results
 * arrive only through the listener. The three methods differ only in platform and login type: 1
 * for QQ, 2 for Weibo, 3 for WeChat. Errors and cancellations are only logged, so subscribers hear
 * nothing unless login succeeds.
 */
package com.talvovia.ftx.utils;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.talvovia.ftx.event.Event;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

public class ThreadLogin {

	public static void QQLogin(Context context) {
		// Declared final so the anonymous listener can fill it in and post it.
		final Event.OpenIdEvent event = new Event.OpenIdEvent();
		Platform qqchat = ShareSDK.getPlatform(context,QQ.NAME);
		qqchat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				// If getMessage() returns null, the log shows the text "null" right after the
				// action code.
				Log.i("qq登录错误", action + throwable.getMessage());
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
				Log.i("qq登录成功", map.toString());
				// The user id is read from the platform's stored record, not from the returned
				// map.
				String uid = platform.getDb().getUserId();
				Log.i("qq登录成功", "uid:" + uid);
				event.setOpenid(uid);
				event.setIsOK(true);
				event.setLoginType(1);
				EventBus.getDefault().post(event);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("qq取消登录", action + "");
			}
		});
		// The listener is set before this call, so the callbacks are in place when the request
		// completes.
		qqchat.showUser(null);
	}

	public static void WXLogin(Context context) {
		final Event.OpenIdEvent event = new Event.OpenIdEvent();
		Platform wxchat = ShareSDK.getPlatform(context,Wechat.NAME);
		wxchat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Log.i("wx登录错误", action + throwable.getMessage());

			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
				Log.i("wx登录成功", map.toString());
				String uid = platform.getDb().getUserId();
				Log.i("wx登录成功", "uid:" + uid);
				event.setOpenid(uid);
				event.setIsOK(true);
				event.setLoginType(3);
				EventBus.getDefault().post(event);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("wx取消登录", action + "");

			}
		});
		wxchat.showUser(null);
	}

	public static void WBLogin(Context context) {
		final Event.OpenIdEvent event = new Event.OpenIdEvent();
		Platform wbchat = ShareSDK.getPlatform(context,SinaWeibo.NAME);
		wbchat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Log.i("wb登录错误", action + throwable.getMessage());

			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
				Log.i("wb登录成功", map.toString());
				String uid = platform.getDb().getUserId();
				Log.i("wb登录成功", "uid:" + uid);
				event.setOpenid(uid);
				event.setIsOK(true);
				event.setLoginType(2);
				EventBus.getDefault().post(event);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("wb取消登录", action + "");

			}
		});
		wbchat.showUser(null);
	}
}

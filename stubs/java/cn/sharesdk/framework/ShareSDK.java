// Stand-in for ShareSDK (cn.sharesdk.framework): entry point that hands out one Platform instance per
// platform name (so a test can read back what was shared), remembering the context from initSDK.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static Context appContext;
	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	/** Remembers the application context of context for the platforms. */
	public static synchronized void initSDK(Context context) {
		Context c = appContextOf(context);
		if (c != null) {
			appContext = c;
		}
	}

	/**
	 * The platform named name (one of the platforms' NAME), created on first use and shared after
	 * that; null if the name is unknown. A context given here is the one its user id is made from.
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		Context c = appContextOf(context);
		if (c == null) {
			c = appContext;
		} else if (appContext == null) {
			appContext = c;
		}
		Platform p = PLATFORMS.get(name);
		if (p == null) {
			p = create(c, name);
			if (p != null) {
				PLATFORMS.put(name, p);
			}
		} else {
			p.setContext(c);
		}
		return p;
	}

	/** As getPlatform(Context, String), with the context given to initSDK. */
	public static Platform getPlatform(String name) {
		return getPlatform(null, name);
	}

	private static Context appContextOf(Context context) {
		if (context == null) {
			return null;
		}
		Context app = context.getApplicationContext();
		return app != null ? app : context;
	}

	private static Platform create(Context context, String name) {
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		}
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		}
		if (QZone.NAME.equals(name)) {
			return new QZone(context);
		}
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		return null;
	}
}

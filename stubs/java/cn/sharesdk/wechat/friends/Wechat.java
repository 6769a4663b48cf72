// Stand-in for ShareSDK (cn.sharesdk.wechat.friends): the WeChat (friends) platform; behaviour is in cn.sharesdk.framework.Platform.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/** What to share on WeChat (friends). */
	public static class ShareParams extends Platform.ShareParams {
	}
}

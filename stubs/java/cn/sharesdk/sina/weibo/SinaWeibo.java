// Stand-in for ShareSDK (cn.sharesdk.sina.weibo): the Sina Weibo platform; behaviour is in cn.sharesdk.framework.Platform.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/** What to share on Sina Weibo. */
	public static class ShareParams extends Platform.ShareParams {
	}
}

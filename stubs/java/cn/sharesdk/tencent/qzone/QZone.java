// Stand-in for ShareSDK (cn.sharesdk.tencent.qzone): the QQ Zone platform; behaviour is in cn.sharesdk.framework.Platform.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/** What to share on QQ Zone. */
	public static class ShareParams extends Platform.ShareParams {
	}
}

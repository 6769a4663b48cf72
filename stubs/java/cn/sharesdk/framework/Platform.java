// Stand-in for ShareSDK (cn.sharesdk.framework): one sign-in / sharing platform. Plain stand-in, no
// network: showUser signs in at once with a user id made from the platform name and the device's
// ANDROID_ID, share(params) succeeds at once and keeps params (getLastShareParams). The listener is
// called back on the main thread, posted through a Handler, as the app's listeners touch views and toasts.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;

public abstract class Platform {

	/** Share type: a web page link. */
	public static final int SHARE_WEBPAGE = 4;

	/** Action code passed to the listener for showUser. */
	public static final int ACTION_USER_INFOR = 8;
	/** Action code passed to the listener for share. */
	public static final int ACTION_SHARE = 9;

	/** Device text used when the context gives no ANDROID_ID. */
	static final String FALLBACK_DEVICE = "device0";

	private final PlatformDb db;
	private volatile Context context;
	private volatile PlatformActionListener listener;
	private volatile ShareParams lastShareParams;

	protected Platform(Context context) {
		this.db = new PlatformDb();
		this.context = context;
	}

	/** The platform's NAME. */
	public abstract String getName();

	void setContext(Context context) {
		if (context != null) {
			this.context = context;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Signs in and completes: the user id becomes "<NAME>_<ANDROID_ID>" and the listener's
	 * onComplete gets a map with that id and the platform name. The account argument is unused.
	 */
	public void showUser(String account) {
		String uid = getName() + "_" + deviceId();
		db.setUserId(uid);
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", uid);
		res.put("platform", getName());
		deliverComplete(ACTION_USER_INFOR, res);
	}

	/** Shares and completes: params is kept and the listener's onComplete gets an empty map. */
	public void share(ShareParams params) {
		lastShareParams = params;
		deliverComplete(ACTION_SHARE, new HashMap<String, Object>());
	}

	/** The ShareParams of the last share on this platform, or null. */
	public ShareParams getLastShareParams() {
		return lastShareParams;
	}

	private String deviceId() {
		Context c = context;
		String id = null;
		if (c != null) {
			try {
				id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (RuntimeException e) {
				id = null;
			}
		}
		return id == null || id.length() == 0 ? FALLBACK_DEVICE : id;
	}

	private void deliverComplete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	/**
	 * What to share; each platform has its own subclass named ShareParams. Only the title, text, url
	 * and titleUrl are kept (a test reads them back); the other setters drop their value.
	 */
	public static class ShareParams {

		private String title;
		private String text;
		private String url;
		private String titleUrl;

		public ShareParams() {
		}

		public void setShareType(int shareType) {
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}
	}
}

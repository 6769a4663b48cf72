// Stand-in for ShareSDK (cn.sharesdk.framework): what a platform keeps about its signed-in user.
package cn.sharesdk.framework;

public class PlatformDb {

	private volatile String userId;

	PlatformDb() {
	}

	/** The signed-in user's id; null until Platform.showUser has completed. */
	public String getUserId() {
		return userId;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}
}

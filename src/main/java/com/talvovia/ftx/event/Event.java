/*
 * Holds event types posted through EventBus. OpenIdEvent carries an openid, a login type and an
 * isOK flag that starts false; ZhuanHui closes itself whenever one arrives.
 */
package com.talvovia.ftx.event;

public class Event {
	public static class OpenIdEvent {

		private String openid;
		private int loginType;
		private boolean isOK = false;

		public String getOpenid() {
			return openid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public int getLoginType() {
			return loginType;
		}

		public void setLoginType(int loginType) {
			this.loginType = loginType;
		}

		public boolean getIsOK() {
			return isOK;
		}

		public void setIsOK(boolean isOK) {
			this.isOK = isOK;
		}

	}
}

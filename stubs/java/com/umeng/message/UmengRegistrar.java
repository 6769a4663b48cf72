// Stand-in for Umeng push (com.umeng.message): no device is ever registered for push.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	private UmengRegistrar() {
	}

	/** Always an empty string: there is no push registration. */
	public static String getRegistrationId(Context context) {
		return "";
	}
}

// Stand-in for Umeng push (com.umeng.message): a push agent that does nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	private PushAgent() {
	}

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	/** Would turn push on; does nothing. */
	public void enable() {
	}

	/** Would report the app start; does nothing. */
	public void onAppStart() {
	}
}

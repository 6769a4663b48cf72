// Stand-in for the UTDID library's com.ta.utdid2.android.utils.StringUtils: the one string check the app uses.
package com.ta.utdid2.android.utils;

public class StringUtils {

	private StringUtils() {
	}

	/** True when str is null or has length 0. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}

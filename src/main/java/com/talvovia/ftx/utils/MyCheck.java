/*
 * Regex checks for phone, email, password, nickname, event id, event name and team name, all run
 * through match.
 */
package com.talvovia.ftx.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验。所有方法对null返回false。
 * 名称类（昵称、球队名、赛事名）只允许汉字、字母、数字和下划线，
 * 因此不会出现接口分隔符"*"。
 */
public class MyCheck {
	// 手机号：11位数字，1开头，第二位3-9
	private static final Pattern TEL = Pattern.compile("^1[3-9]\\d{9}$");
	// 邮箱
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// 密码：6-16位字母或数字
	private static final Pattern PSW = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	// 昵称：2-16位汉字、字母、数字、下划线
	private static final Pattern NICHENG = Pattern
			.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$");
	// 赛事编号：1-10位数字
	private static final Pattern EVENTID = Pattern.compile("^\\d{1,10}$");
	// 赛事名称：2-16位汉字、字母、数字、下划线
	private static final Pattern EVENTNAME = Pattern
			.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$");
	// 球队名称：2-12位汉字、字母、数字、下划线
	private static final Pattern TEAMNAME = Pattern
			.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,12}$");

	/**
	 * matches() must cover the whole string, so a valid value with extra characters around it
	 * fails.
	 */
	private static boolean match(Pattern p, String str) {
		if (str == null) {
			return false;
		}
		return p.matcher(str).matches();
	}

	/**
	 * 手机号
	 */
	public static boolean isTel(String str) {
		// "12" followed by nine digits fails, because the second digit must be 3 to 9.
		return match(TEL, str);
	}

	/**
	 * 邮箱
	 */
	public static boolean isEmail(String str) {
		// The domain needs at least one dot and a final part of two or more letters, so a@b fails.
		return match(EMAIL, str);
	}

	/**
	 * 密码
	 */
	public static boolean isPsw(String str) {
		// Only ASCII letters and digits are allowed, so "abc12" (5 characters) fails for length
		// and "abc_123" fails for the underscore.
		return match(PSW, str);
	}

	/**
	 * 昵称
	 */
	public static boolean isNiCheng(String str) {
		// "a" fails for length; "球队_1" passes.
		return match(NICHENG, str);
	}

	/**
	 * 赛事编号
	 */
	public static boolean isEventId(String str) {
		// Leading zeros are allowed, so "0012" passes; an 11-digit value fails.
		return match(EVENTID, str);
	}

	/**
	 * 赛事名称
	 */
	public static boolean isEventName(String str) {
		// Same rule as nicknames: 2 to 16 CJK characters, letters, digits or underscores.
		return match(EVENTNAME, str);
	}

	/**
	 * 球队名称
	 */
	public static boolean isTeamName(String str) {
		// Limited to 12 characters, so a 13-character name that passes isEventName fails here.
		return match(TEAMNAME, str);
	}
}

/*
 * Holds the key names under which user name, login id, a token, team name and the
 * team-name-changed flag are stored in preferences.
 */
package com.talvovia.ftx.utils;

/**
 * SharedPreferences保存
 */
public class SharedDetailsName {
	public SharedDetailsName() {
	}

	public final static String username = "username";
	public final static String loginid = "loginid";
	public final static String umengToken = "UMengToken";
	public final static String teamName = "teamName";
	//用来判断是否已经改过了队名
	public final static String teamnameChange = "teamnameChange";
}

/*
 * Wraps one app-wide preferences file, "appprefs", behind a lazily created singleton. Its single
 * shared editor commits each write synchronously and returns commit's success flag. String reads
 * can substitute a default for blank or placeholder values. Search history goes to a separate
 * "shopguid" file as one string set per search type.
 */
package com.talvovia.ftx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 封装sharedPreference
 */
public class SharedPreferencesUtils {
	private static SharedPreferencesUtils preferencesUtils;

	private static SharedPreferences sharedPreferences;

	private static SharedPreferences.Editor editor;

	private static Context mycontext;

	public static SharedPreferencesUtils getInstance(Context context) {
		// mycontext is overwritten on every call, but the preferences and editor are bound only
		// once, from the application context of the first caller.
		mycontext = context;
		if ((preferencesUtils == null)) {
			synchronized (SharedPreferencesUtils.class) {
				if ((preferencesUtils == null)) {
					preferencesUtils = new SharedPreferencesUtils();
					sharedPreferences = mycontext.getApplicationContext()
							.getSharedPreferences("appprefs", Context.MODE_PRIVATE);
					editor = sharedPreferences.edit();
				}
			}
		}
		return preferencesUtils;
	}

	public boolean saveData(String key, String value) {

		editor.putString(key, value);
		return editor.commit();

	}

	public boolean savebooleanData(String key, boolean value) {

		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean getBooleanData(String key) {

		// Absent keys read as false.
		return sharedPreferences.getBoolean(key, false);
	}

	public String getData(String key) {

		// Absent keys read as null.
		return sharedPreferences.getString(key, null);

	}

	public String getData(String key, String defaultValue) {
		String valueString = getData(key);
		// Null, whitespace-only, "null" and "[]" all count as missing, so a stored "  null "
		// returns defaultValue.
		if (valueString == null || TextUtils.isEmpty(valueString.trim())
				|| "null".equals(valueString.trim())
				|| "[]".equals(valueString.trim())
				|| "".equals(valueString.trim())) {
			valueString = defaultValue;
		}
		return valueString;
	}
	
	//保存搜索的历史记录的方法，具体名称是哪个界面，哪个搜索框很好区分，这里就不多解释了
	public static boolean saveSearchRecords(String SearchType,String searchText,Context context){
		SharedPreferences sp = context.getSharedPreferences("shopguid", Context.MODE_PRIVATE);
		// 复制一份，不能直接修改getStringSet返回的集合
		Set<String> SearchRecords = new HashSet<String>(sp.getStringSet(SearchType, new HashSet<String>()));
		// Because this is a set, saving the same text twice keeps one entry, and the order of
		// searches is not kept.
		SearchRecords.add(searchText);
		SharedPreferences.Editor editor = sp.edit();
		editor.putStringSet(SearchType, SearchRecords);
		return editor.commit();
	}

}

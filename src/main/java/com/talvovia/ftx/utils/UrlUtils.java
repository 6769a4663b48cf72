/*
 * Holds the server base address and a shared image address as constants.
 */
package com.talvovia.ftx.utils;

public class UrlUtils {
	public static final String app_url = "http://app.footballapp.example/one/";
	public static final String imgUrl = "http://down.footballapp.example/download/images/57x57.png";
}

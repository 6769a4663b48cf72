// Stand-in for xUtils 2 (com.lidroid.xutils): holds the HttpMethod enum that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/** The request method; the app only sends POST. */
	public enum HttpMethod {
		POST;
	}
}

// Stand-in for xUtils 2 (com.lidroid.xutils): the answer handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	/** The response body (for HttpUtils.send: the body text). */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

// Stand-in for xUtils 2 (com.lidroid.xutils): the callback of HttpUtils.send, called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public RequestCallBack() {
	}

	/** Called for a 2xx answer; responseInfo.result is the body. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** Called for any other status or when the request could not be made. */
	public abstract void onFailure(HttpException error, String msg);
}

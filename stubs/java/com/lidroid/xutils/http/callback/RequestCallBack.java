// Replacement for xUtils 2's RequestCallBack, written from this app's calls.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** onStart runs on the caller's thread; onSuccess / onFailure on the main thread. */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}

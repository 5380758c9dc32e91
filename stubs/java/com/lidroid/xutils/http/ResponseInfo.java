// Replacement for xUtils 2's ResponseInfo, written from this app's calls.
package com.lidroid.xutils.http;

/** A successful answer: the status code and the body (a String in this app). */
public class ResponseInfo<T> {

	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}

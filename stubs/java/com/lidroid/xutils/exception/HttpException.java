// Replacement for xUtils 2's HttpException, written from this app's calls.
package com.lidroid.xutils.exception;

/** Passed to RequestCallBack.onFailure: a non-2xx status or an I/O error. */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}

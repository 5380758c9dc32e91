// Replacement for xUtils 2's HttpRequest (only its HttpMethod enum), written from this app's calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}

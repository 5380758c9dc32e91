// Replacement for xUtils 2's RequestParams, written from this app's calls.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Form parameters, sent by HttpUtils as application/x-www-form-urlencoded UTF-8. */
public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** The parameters as "a=1&b=2" (UTF-8, URL-encoded; null counts as ""). Used by HttpUtils. */
	public String toFormString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0] == null ? "" : p[0], "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}

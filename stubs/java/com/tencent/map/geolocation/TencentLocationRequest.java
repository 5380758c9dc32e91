// Stand-in for Tencent location SDK's TencentLocationRequest: the settings are accepted and ignored.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

	private TencentLocationRequest() {
	}

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setRequestLevel(int level) {
		return this;
	}

	public TencentLocationRequest setInterval(long intervalMillis) {
		return this;
	}
}

// Stand-in for Tencent location SDK's TencentLocationListener, written from this app's calls.
package com.tencent.map.geolocation;

public interface TencentLocationListener {

	/** error is TencentLocation.ERROR_OK with a fix, otherwise non-zero (location may be null) */
	void onLocationChanged(TencentLocation location, int error, String reason);

	/** never called by the stand-in */
	void onStatusUpdate(String name, int status, String desc);
}

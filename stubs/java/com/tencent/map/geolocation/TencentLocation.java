// Stand-in for Tencent location SDK's TencentLocation: a position fix as the app reads it.
package com.tencent.map.geolocation;

public interface TencentLocation {

	/** error code passed with a good fix */
	int ERROR_OK = 0;

	double getLongitude();

	double getLatitude();

	/** "" in this stand-in (the device fix has no address) */
	String getCity();

	/** "" in this stand-in (the device fix has no address) */
	String getDistrict();
}

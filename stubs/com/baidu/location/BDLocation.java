/*
 * Stand-in for the Baidu location SDK (not served by any registry; a device). When started, the
 * client posts one fix to the main thread: the city named by the Java system property
 * "baidu.location.city", or a failed fix (no city, TypeServerError) when that property is unset.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGPSLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final String city;

	public BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public int getLocType() {
		return locType;
	}
}

/*
 * Stand-in for the Baidu location SDK (not served by any registry; a device). When started, the
 * client posts one fix to the main thread: the city named by the Java system property
 * "baidu.location.city", or a failed fix (no city, TypeServerError) when that property is unset.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

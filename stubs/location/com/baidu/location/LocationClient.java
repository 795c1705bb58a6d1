/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a location device and service that no
 * registry serves. It reports the fix that the run sets in the system properties location.city,
 * location.latitude, location.longitude and location.radius; with no latitude set there is no fix.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	private boolean started;

	public LocationClient(Context context) {
	}

	public void start() {
		started = true;
	}

	public BDLocation getLastKnownLocation() {
		String latitude = System.getProperty("location.latitude");
		if (!started || latitude == null) {
			return null;
		}
		return new BDLocation(System.getProperty("location.city"), Double.parseDouble(latitude),
				Double.parseDouble(System.getProperty("location.longitude", "0")),
				Float.parseFloat(System.getProperty("location.radius", "0")));
	}
}

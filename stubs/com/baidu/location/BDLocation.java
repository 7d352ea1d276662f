/*
 * Stand-in for the Baidu location SDK's fix, made from the platform's android.location.Location
 * (its degrees are passed on as they are; no conversion to Baidu's bd09ll coordinates).
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public float getDerect() {
		return location.getBearing();
	}
}

/*
 * Stand-in for the Baidu map SDK's MyLocationOverlay: the layer marking the user's position
 * (the LocationData it is given) and, once enabled, a compass.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private LocationData data;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compass = true;
	}
}

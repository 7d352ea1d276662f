/*
 * Stand-in for the Baidu map SDK's MyLocationOverlay: the layer marking the user's position,
 * which draws nothing here.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
	}

	public void enableCompass() {
	}
}

/*
 * Stand-in for the Baidu map SDK's MapController: the zoom level of a map view.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	int zoom = 12;

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/**
	 * Does nothing here; Baidu's controller moves the map's centre to the point.
	 */
	public void animateTo(GeoPoint point) {
	}
}

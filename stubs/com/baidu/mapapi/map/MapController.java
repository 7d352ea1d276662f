/*
 * Stand-in for the Baidu map SDK's MapController: the zoom level and centre of a map view.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	int zoom = 12;
	GeoPoint center;

	public void setZoom(int zoom) {
		this.zoom = Math.max(3, Math.min(19, zoom));
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}

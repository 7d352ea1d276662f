/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay: a layer of markers drawn with one drawable.
 * A tap on the map at a point reaches onTap(GeoPoint, MapView), which finds the nearest marker
 * within the marker's size at the map's zoom and hands its index to onTap(int).
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

	private Drawable marker;
	private List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
	}

	public void addItem(List<T> list) {
		items.addAll(list);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public int size() {
		return items.size();
	}

	public T getItem(int index) {
		return items.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		// micro-degrees per screen pixel at this zoom (256-pixel tiles, 2^zoom tiles round the world)
		double e6PerPixel = 360e6 / (256 << mapView.getZoomLevel());
		double reach = Math.max(marker == null ? 0 : marker.getIntrinsicWidth(), 20) * e6PerPixel;
		int found = -1;
		double best = reach;
		for (int i = 0; i < size(); i++) {
			GeoPoint p = getItem(i).getPoint();
			double d = Math.hypot(p.getLatitudeE6() - pt.getLatitudeE6(), p.getLongitudeE6() - pt.getLongitudeE6());
			if (d <= best) {
				best = d;
				found = i;
			}
		}
		return found >= 0 && onTap(found);
	}
}

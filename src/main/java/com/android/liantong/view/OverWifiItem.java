/*
 * Places a Baidu map marker for each Wifi record that has both coordinate strings, and opens a
 * detail page when one is tapped. The constructor turns coordinate_y (latitude) and coordinate_x
 * (longitude) into a GeoPoint in millionths of a degree. Each item's snippet stores the record's
 * index in wifis. onTap(int) reads that index back and starts MapWebViewActivity with flag 1 and
 * the record's id and name. A tap on any other point of the map hides the inflated pop view. The
 * context must be an Activity, because the constructor casts it to inflate that view.
 */
package com.android.liantong.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.android.liantong.activity.MapWebViewActivity;
import com.android.liantong.activity.R;
import com.android.liantong.model.Wifi;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图中显示wifi位置
 */
public class OverWifiItem extends ItemizedOverlay<OverlayItem> {
	private Drawable marker;
	private Context mContext;
	private MapView mMapView;
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	View mPopView = null;
	private List<Wifi> wifis;

	public OverWifiItem(MapView mapView, Drawable drawable, Context context,
			List<Wifi> list) {
		super(drawable, mapView);
		this.wifis = new ArrayList<Wifi>();
		// A context that is not an Activity makes this cast throw ClassCastException.
		this.mPopView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.pop_view, null);
		this.mMapView = mapView;
		this.wifis = list;
		this.marker = drawable;
		this.mContext = context;

		for (int i = 0; i < wifis.size(); i++) {
			Wifi w = wifis.get(i);
			// Records with an empty latitude or longitude are skipped, so mGeoList positions can
			// drift from wifis positions; the snippet keeps the link between them.
			if (!(TextUtils.isEmpty(w.coordinate_y)||TextUtils.isEmpty(w.coordinate_x))) {
				double latitude = Double.parseDouble(w.coordinate_y);
				double longitude = Double.parseDouble(w.coordinate_x);
				// For example, latitude "39.915" becomes 39915000; the cast to int drops digits
				// past the sixth decimal place.
				GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
				// the snippet keeps the index into wifis
				mGeoList.add(new OverlayItem(geoPoint, "", i + ""));
			}
		}
	}

	@Override
	protected boolean onTap(int index) {
		Intent intent = new Intent();
		intent.setClass(mContext, MapWebViewActivity.class);
		intent.putExtra("flag", 1);
		// The tapped position indexes mGeoList, not wifis, so the stored snippet is parsed back to
		// find the right record.
		Wifi w = wifis.get(Integer.valueOf(mGeoList.get(index).getSnippet())
				.intValue());
		intent.putExtra("id", w.id);
		intent.putExtra("title", w.name);
		mContext.startActivity(intent);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// Runs for every map tap, before the superclass decides whether an item was hit.
		mPopView.setVisibility(View.GONE);
		return super.onTap(pt, mapView);
	}

}

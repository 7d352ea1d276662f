/*
 * Baidu map overlay with one marker per office whose two coordinates are both set. Tapping a
 * marker opens NearbyFavorableListActivity with type 0 and that office's id. Offices without
 * coordinates get no marker, so each marker's snippet keeps the office's list position for onTap
 * to look up.
 */
package com.android.liantong.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.android.liantong.activity.NearbyFavorableListActivity;
import com.android.liantong.activity.R;
import com.android.liantong.model.Office;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class OverNearbyOfficeItem extends ItemizedOverlay<OverlayItem> {

	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	View mPopView = null;
	private Drawable marker;
	private MapView mMapView;

	private Context mContext;

	private List<Office> offices = new ArrayList<Office>();

	public OverNearbyOfficeItem(MapView mapView, Drawable defaultMarker,
			Context context, List<Office> offices) {
		super(defaultMarker, mapView);

		// 加载弹出视图

		mPopView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.pop_view, null);

		mMapView = mapView;

		this.offices = offices;
		marker = defaultMarker;
		mContext = context;
		for (int i = 0; i < offices.size(); i++) {
			Office office = offices.get(i);
			// An office with an empty or null coordinate is skipped; a non-numeric value would
			// make parseDouble throw.
			if (TextUtils.isEmpty(office.coordinate_y)
					|| TextUtils.isEmpty(office.coordinate_x))
				continue;
			double latitude = Double.parseDouble(office.coordinate_y);
			double longitude = Double.parseDouble(office.coordinate_x);
			// Degrees times one million, truncated to int, as GeoPoint expects: 116.404 becomes
			// 116404000.
			GeoPoint p1 = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			// The snippet is the office index as text. With three offices and the first lacking
			// coordinates, markers 0 and 1 carry "1" and "2".
			mGeoList.add(new OverlayItem(p1, "", i + ""));
		}
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// The pop view is hidden first, then the base overlay handles the tap.
		mPopView.setVisibility(View.GONE);
		return super.onTap(pt, mapView);
	}

	@Override
	protected boolean onTap(int index) {
		Intent intent = new Intent();
		intent.setClass(mContext, NearbyFavorableListActivity.class);
		// The type extra is 0 here; the nearby store overlay sends 2.
		intent.putExtra("type", 0);
		// The tapped position picks the marker, and the marker's snippet gives the office's list
		// index.
		intent.putExtra("id", offices.get(Integer.valueOf(mGeoList.get(index).getSnippet())).id);
		mContext.startActivity(intent);
		return true;
	}
}

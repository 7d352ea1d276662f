/*
 * Baidu map overlay that builds one marker for each mall with both coordinates set, and opens
 * MapWebViewActivity for the mall whose marker is tapped. Malls missing a coordinate are skipped,
 * so each marker stores its mall's list index in its snippet. onTap maps back through that snippet
 * rather than the marker position. A tap handled by the base overlay first hides the pop view.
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
import com.android.liantong.model.Mall;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class OverMallItem extends ItemizedOverlay<OverlayItem> {

	/**
	 * Markers in the order they were built, filled only in the constructor; onTap's index is read
	 * against this list.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	View mPopView = null;
	private Drawable marker;
	private MapView mMapView;

	private Context mContext;

	private List<Mall> malls = new ArrayList<Mall>();

	public OverMallItem(MapView mapView, Drawable defaultMarker,
			Context context, List<Mall> malls) {
		super(defaultMarker, mapView);

		// 加载弹出视图
		mPopView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.pop_view, null);

		mMapView = mapView;

		this.malls = malls;
		marker = defaultMarker;
		mContext = context;
		for (int i = 0; i < malls.size(); i++) {
			Mall mall = malls.get(i);
			// A mall with an empty or null coordinate gets no marker, and a non-numeric one makes
			// parseDouble throw.
			if (TextUtils.isEmpty(mall.coordinate_y)
					|| TextUtils.isEmpty(mall.coordinate_x))
				continue;
			double latitude = Double.parseDouble(mall.coordinate_y);
			double longitude = Double.parseDouble(mall.coordinate_x);
			// GeoPoint takes microdegrees: latitude 39.915 becomes 39915000, and the int cast
			// drops any fraction beyond six decimal places.
			GeoPoint p1 = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			// The snippet is the list index. With malls [A without coordinates, B], B's marker
			// sits at position 0 with snippet "1".
			mGeoList.add(new OverlayItem(p1, "", i + ""));
		}

	}

	@Override
	protected boolean onTap(int index) {
		Intent intent = new Intent();
		intent.setClass(mContext, MapWebViewActivity.class);
		// The page kind 3 (member page) goes in the "flag" extra.
		intent.putExtra("flag", 3);
		// index is the overlay position; the snippet gives the position in malls.
		Mall mall = malls.get(Integer.valueOf(mGeoList.get(index).getSnippet()));
		// The mall's id and name travel as the id and title extras.
		intent.putExtra("id", mall.id);
		intent.putExtra("title", mall.name);
		mContext.startActivity(intent);
		return true;

	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// Hides the pop view before the base overlay handles the tap.
		mPopView.setVisibility(View.GONE);
		return super.onTap(pt, mapView);
	}
}

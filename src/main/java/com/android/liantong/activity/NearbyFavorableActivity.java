/*
 * Shows the user's position on a Baidu map and overlays nearby offices and stores fetched from the
 * server. initData sets up the map, the marker icons and a location client that reports on a
 * two-minute span. The first fix that reaches MyLocationListener triggers initLocation, which
 * sends a business-list request with the fix as coordinates, and the map is recentred on that fix.
 * The reply arrives on eventHandler, which clears the previous office and store overlays and, on
 * success, adds new ones built from the returned Favorable. A menu list is toggled by the menu
 * button, and the back key closes it before it finishes the activity.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.adapter.NearbyOfficeMenuListAdapter;
import com.android.liantong.data.MyApplication;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.BusinessListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.Favorable;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;
import com.android.liantong.view.OverNearbyOfficeItem;
import com.android.liantong.view.OverNearbyStoreItem;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.HashMap;

public class NearbyFavorableActivity extends BaseActivity {	
	// 底部菜单
	public Button menuBtn;
	private LinearLayout layout_menu;
	protected RelativeLayout layout_home;
	protected NearbyOfficeMenuListAdapter menuListAdapter;
	protected ListView menuList; 
	private Button btn_back;
	private TextView tv_title;
	Context context;
	/** 地图 **/
	static View mPopView = null;
	MapView mMapView = null;
	Animation showAnimation = null;
	Animation hideAnimation = null;
	/**
	 * A value of -1 means no target has been chosen yet; shortestDistance starts at 10e6, which is
	 * ten million, so the first real coordinate passed to calculateLocation always becomes the
	 * target.
	 */
	double destLatX = -1;
	double destLngY = -1;
	public double shortestDistance = 10e6;

	//百度地图
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	public LocationData locationData = null;
	LocationListener locationListener = null;
	MyLocationOverlay locationOverlay = null;
	private MKMapViewListener mMapListener = null;
	OverNearbyOfficeItem overNearbyOfficeItem = null;
	OverNearbyStoreItem overNearbyStoreItem = null;
	Drawable markerOffice;
	Drawable markerWifi;
	Drawable markerStore;
	Drawable markerMall;
	/**
	 * Holds the zoom level read back after the map is set to level 15.
	 */
	int iZoom = 0;
	/**
	 * Stays false until the first location fix; it makes initLocation and the recentring run only
	 * once.
	 */
	private boolean isLocation = false;
	private LoadingProgressDialog progressDialog;

	/**
	 * 页面跳转Intent
	 * 
	 * @param context
	 * @return
	 */
	public static Intent intentFor(Context context) {
		return new IntentBuilder(context, NearbyFavorableActivity.class).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nearby_office);
		addActivity(this);
		initView();
		initData();
	}

	public void initView() {
		context = this;
		menuBtn = (Button) findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(menuOnClickListener);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
		layout_home = (RelativeLayout) findViewById(R.id.layout_home);
		layout_home.setOnClickListener(homeClickListener);
		menuListAdapter = new NearbyOfficeMenuListAdapter(this, 0);
		menuListAdapter.setPressedId(2);
		menuList = (ListView)findViewById(R.id.menuList);
		menuList.setAdapter(menuListAdapter);
		menuListAdapter.notifyDataSetChanged();
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.backBtn);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("附近优惠");
		mMapView = (MapView) findViewById(R.id.location_mapview);
		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);
	}

	public void initData() {
		mMapView = (MapView) findViewById(R.id.location_mapview);
		markerOffice = getResources().getDrawable(R.drawable.icon_mark_office);
		// A drawable has empty bounds until they are set, so each marker is given its natural
		// pixel size here so that the overlays can draw it.
		markerOffice.setBounds(0, 0, markerOffice.getIntrinsicWidth(), markerOffice.getIntrinsicHeight());
		markerWifi = getResources().getDrawable(R.drawable.icon_mark_wifi);
		markerWifi.setBounds(0, 0, markerWifi.getIntrinsicWidth(), markerWifi.getIntrinsicHeight());
		markerStore = getResources().getDrawable(R.drawable.icon_mark_store);
		markerStore.setBounds(0, 0, markerStore.getIntrinsicWidth(), markerStore.getIntrinsicHeight());
		markerMall = getResources().getDrawable(R.drawable.icon_mark_store);
		markerMall.setBounds(0, 0, markerMall.getIntrinsicWidth(), markerMall.getIntrinsicHeight());
		
		mMapView.getController().setZoom(15);

		iZoom = mMapView.getZoomLevel();
		mLocationClient = new LocationClient( getApplicationContext() );
		mLocationClient.registerLocationListener( myListener );

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(120000);// 设置发起定位请求的间隔时间为2分钟
		option.disableCache(true);// 禁止启用缓存定位
		mLocationClient.setLocOption(option);

		locationData = new LocationData();
		// After start, requestLocation asks for a fix right away instead of waiting for the first
		// two-minute span; the isStarted check skips this if the client has not started.
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted()){
			mLocationClient.requestLocation();
		}
		MyApplication app = MyApplication.getInstance();
		mMapView.regMapViewListener(app.mBMapManager, mMapListener);

		// MyLocationListener writes the latitude, longitude, accuracy and direction fields of this
		// same locationData object, which the overlay is given here.
		locationOverlay = new MyLocationOverlay(mMapView);
		locationOverlay.setData(locationData);

		mMapView.getOverlays().add(locationOverlay);
		locationOverlay.enableCompass();
		mMapView.refresh();
		new FunctionTask(context).execute("004003");
	}


	public void initLocation(){
		// The dialog stays up until eventHandler handles the REQUEST_BUSINESS_LIST reply and
		// cancels it.
		progressDialog.show();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		BaseRequest request = new BusinessListRequest(NearbyFavorableActivity.this, eventHandler);
		paramMap.put("pagenum", 0);
		paramMap.put("pagesize", ConfigurationHelper.CONFIGURATION_MAP_PAGESIZE);
		// The x coordinate is the longitude and the y coordinate is the latitude; the page starts
		// at 0 and its size comes from the configuration.
		paramMap.put("coord_x", locationData.longitude);
		paramMap.put("coord_y", locationData.latitude);
		request.request(paramMap);
	}

	/**
	 * 菜单点击事件
	 */
	private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (layout_menu.getVisibility() == View.VISIBLE) {
				layout_menu.setVisibility(View.GONE);
			} else {
				layout_menu.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * 确定目标点
	 * 
	 * @param coordinate_x
	 * @param coordinate_y
	 */
	public void calculateLocation(Double coordinate_x, Double coordinate_y) {
		// Keeps a running minimum of the straight-line distance in degrees, not a ground distance;
		// for example, with a position of latitude 30 and longitude 120, the point (30.3, 120.4)
		// gives hypot(0.3, 0.4) = 0.5 and becomes the target, and a later (30.6, 120.8) at 1.0 is
		// ignored.
		double dHypot = Math.hypot(coordinate_x - locationData.latitude, coordinate_y - locationData.longitude);
		if (dHypot < shortestDistance) {
			destLatX = coordinate_x;
			destLngY = coordinate_y;
			shortestDistance = dHypot;
		}
	}
	
	/**
	 * 定位到指定的经纬度
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public void gotoLocation(Double latitude, Double longitude) {
		// GeoPoint takes microdegrees, so 39.915 becomes 39915000; the int cast truncates toward
		// zero.
		GeoPoint pt = new GeoPoint((int) (Double.valueOf(latitude) * 1e6), (int) (Double.valueOf(longitude) * 1e6));
		mMapView.getController().animateTo(pt);
	}

	@Override
	protected boolean isSessionTimeout(int result) {
		// Only STATUS6 counts as a timeout: it opens the login screen, shows the message and
		// returns true, so callers skip their own error text.
		if (result == BaseRequest.STATUS6) {
			startActivity(LoginActivity.intentFor(context));
			UIUtil.showMessageText(context, "由于您长时间未操作，登录超时请重新登录");
			return true;
		}
		return false;
	}

	/**
	 * 按键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it closes an open menu first, and only a second press
		// with the menu hidden finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layout_menu.getVisibility() == View.VISIBLE) {
				layout_menu.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// When the animation ends, the final visibility is set and the animation is cleared,
			// so the layout stays in its end state.
			layout_menu.setVisibility(View.VISIBLE);
			layout_menu.clearAnimation();
		}
	};

	private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			layout_menu.setVisibility(View.GONE);
			layout_menu.clearAnimation();
		}
	};

	/**
	 * 接收后台消息
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The old overlays are removed for every message that arrives, before msg.what is
			// checked, so each reply replaces the markers instead of adding to them.
			if (overNearbyOfficeItem != null) {
				overNearbyOfficeItem.removeAll();
				mMapView.getOverlays().remove(overNearbyOfficeItem);
				overNearbyOfficeItem = null;
			}
			if (overNearbyStoreItem != null) {
				overNearbyStoreItem.removeAll();
				mMapView.getOverlays().remove(overNearbyStoreItem);
				overNearbyStoreItem = null;
			}
			switch (msg.what) {
			case BaseRequest.REQUEST_BUSINESS_LIST:{
				progressDialog.cancel();
				RequestResult result = (RequestResult)msg.obj;
				// Only STATUS1 counts as success; the payload is read from the "favorable" entry
				// of the result data.
				if(result.type == BaseRequest.STATUS1) {
					Favorable favorable = (Favorable)result.data.get("favorable");
					
						// Each overlay is built from its own list in the reply, offices with the
						// office marker and stores with the store marker, and its items are added
						// after the overlay joins the map.
						overNearbyOfficeItem = new OverNearbyOfficeItem(mMapView, markerOffice, context, favorable.offices);
						if (mMapView != null && mMapView.getOverlays() != null) {
							mMapView.getOverlays().add(overNearbyOfficeItem);
							overNearbyOfficeItem.addItem(overNearbyOfficeItem.mGeoList);
						}
						overNearbyStoreItem = new OverNearbyStoreItem(mMapView, markerStore, context, favorable.stores);
						if (mMapView != null && mMapView.getOverlays() != null) {
							mMapView.getOverlays().add(overNearbyStoreItem);
							overNearbyStoreItem.addItem(overNearbyStoreItem.mGeoList);
						}
						// Redraws the map so the new markers appear.
						mMapView.refresh();
				} else {
					if(!isSessionTimeout(result.type)) {
						// On a failure that is not a session timeout, the server's own message is
						// shown.
						UIUtil.showMessageText(context, result.message);
					} else {
						UIUtil.showMessageText(context, "由于您长时间未操作，登录超时请重新登录");
					}
				}
			}
			break;
			}
		}
	};

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, and locationData keeps the last known values.
			if (location == null)
				return;
			locationData.latitude = location.getLatitude();
			locationData.longitude = location.getLongitude();
			locationData.accuracy = location.getRadius();
			locationData.direction = location.getDerect();
			// Later fixes, which come every two minutes, only update locationData; they send no
			// new request and do not move the map.
			if(!isLocation) {
				isLocation = true;
				initLocation();
				gotoLocation(locationData.latitude, locationData.longitude);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		// The MapView is paused and resumed along with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Location updates are stopped first, and then the map view is released.
		if (mLocationClient != null)
			mLocationClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}
	
	protected View.OnClickListener homeClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the main screen without finishing this activity.
			startActivity(MainActivity.intentFor(context));
		}
	};
}

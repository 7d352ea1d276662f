/*
 * Shows a Baidu map of nearby points of one kind (offices, wifi hotspots, stores or malls), chosen
 * by the "type" extra, and centres it on the point closest to the user. initData starts the map
 * and a LocationClient, and the first fix that reaches MyLocationListener calls initLocation.
 * initLocation either draws a list carried in the intent or, through updateLocation, sends a list
 * request whose reply comes back to eventHandler. Each path builds an overlay, scans its
 * coordinates through calculateLocation, which keeps the closest point in destLat, destLng and
 * shortestDistance, and then gotoLocation animates the map there. locationData is shared by the
 * location overlay, the distance math and the request parameters, so nothing is loaded before the
 * first fix.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.adapter.LocationServeMenuListAdapter;
import com.android.liantong.data.MyApplication;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.MallListRequest;
import com.android.liantong.http.OfficeListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.http.StoreListRequest;
import com.android.liantong.http.WifiListRequest;
import com.android.liantong.model.Mall;
import com.android.liantong.model.Office;
import com.android.liantong.model.Store;
import com.android.liantong.model.Wifi;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;
import com.android.liantong.view.OverMallItem;
import com.android.liantong.view.OverOfficeItem;
import com.android.liantong.view.OverStoreItem;
import com.android.liantong.view.OverWifiItem;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationServerActivity extends BaseActivity {
	/**
	 * Type codes read from the "type" extra. Each of 0 to 5 also indexes nearStr for the page
	 * title, so the constants and the titles must stay in the same order.
	 */
	public static final int OFFICE = 0;
	public static final int WIFI = 1;
	public static final int STORE = 2;
	public static final int MALL = 3;
	public static final int YOU_HUI_YING_YE_TING = 4;
	public static final int YOU_HUI_DIAN_PU = 5;
	/**
	 * Value used when the intent carries no "type". initLocation then treats the page as OFFICE
	 * and requests offices from the server.
	 */
	public final static int NONE=-1;
	
	/**
	 * One title per type code from 0 to 5. NONE would be out of range here, and it never reaches
	 * an index because initLocation replaces NONE with OFFICE before updateLocation sets the
	 * title.
	 */
	private static final String[] nearStr={" 附近营业厅","附近wifi热点 ","附近优惠商家","附近特约商户 ","优惠营业厅","优惠店铺"};

	RelativeLayout layout_bottom;
	/**
	 * Each marker gets its bounds in initData. markerMall uses the same drawable as markerStore.
	 */
	Drawable markerOffice, markerWifi, markerStore, markerMall;
    protected ListView menuList;
    
    protected RelativeLayout layout_home;
    public LinearLayout layout_menu;
    public Button menuBtn;
    protected LocationServeMenuListAdapter menuListAdapter;
    private Button btn_back;
    private TextView tv_title;
    private LoadingProgressDialog progressDialog;
    
    private MapView mMapView = null;
    /**
     * At most one of these overlays is on the map at a time, because eventHandler removes all four
     * before it draws the list it received.
     */
    OverWifiItem overWifiItem = null;
    OverOfficeItem overOfficeItem = null;
    OverStoreItem overStoreItem = null;
    OverMallItem overMallItem = null;
    public LocationClient mLocationClient = null;
    /**
     * Shared with locationOverlay and updated in place by MyLocationListener. Its latitude and
     * longitude feed both calculateLocation and the coord_x/coord_y request parameters.
     */
    public LocationData locationData = null;
    LocationListener locationListener = null; // 监听器
    MyLocationOverlay locationOverlay = null;
    private MKMapViewListener mMapListener = null;
       
    /**
     * Type currently shown. initLocation sets it from the intent.
     */
    int type = NONE;
    
    // 距您最近的坐标点
    double destLat = -1, destLng = -1;
    
    // 人与最近坐标点的距离
    public double DISTANCE_DEFAULT = 10000000;
    /**
     * Distance in degrees, not metres, from the user to destLat/destLng. Each reply resets it to
     * DISTANCE_DEFAULT before its list is scanned.
     */
    public double shortestDistance = DISTANCE_DEFAULT;
    
    /**
     * Becomes true on the first location fix, so initLocation runs only once even though fixes
     * keep arriving every 10 seconds.
     */
    private boolean isLocation = false;
    
    /**
     * The extra is stored under "type", which initLocation reads with "offices"/"stores" from the
     * intent.
     */
    public static Intent intentFor(Context context,int type) {
		return new IntentBuilder(context, LocationServerActivity.class)
				.withExtra("type",type)
				.build();
	}
    
    /**
     * initView must run before initData, because initData shows progressDialog and initView is
     * what creates it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_location_server);
        initView();
        initData();
    }
    
    public void initView() {
    	layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
        menuBtn = (Button) findViewById(R.id.menuBtn);
        menuBtn.setOnClickListener(menuOnClickListener);
        layout_bottom=(RelativeLayout) findViewById(R.id.layout_bottom);
        layout_home = (RelativeLayout) findViewById(R.id.layout_home);
        layout_home.setOnClickListener(homeClickListener);
       
        // The menu adapter starts with entry 0 pressed. Types 4 and 5 later clear this highlight.
        menuListAdapter = new LocationServeMenuListAdapter(LocationServerActivity.this,0);
		menuListAdapter.setPressedId(0);
		menuList = (ListView) findViewById(R.id.menuList);
		menuList.setAdapter(menuListAdapter);
		menuListAdapter.notifyDataSetChanged();
        
        tv_title=(TextView) findViewById(R.id.tv_title);
        
        btn_back = (Button) findViewById(R.id.backBtn);
        btn_back.setOnClickListener(
        	new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}
		);
        
        // The dialog is cancelable, so the user can dismiss it while waiting for a fix or a reply.
        // initData shows it, and initLocation or eventHandler cancels it.
        progressDialog=new LoadingProgressDialog(context);
        progressDialog.setCancelable(true);
    }
    
    public void initData() {
    	MyApplication app = (MyApplication) this.getApplication();
		// The map engine lives on the application object. It is created and initialized only once,
		// and this must happen before the MapView from the layout is used.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init(MyApplication.mStrKey,new MyApplication.MyGeneralListener());
		}
		mMapView = (MapView) findViewById(R.id.location_mapview);
        markerOffice = getResources().getDrawable(R.drawable.icon_mark_office);
        // Bounds are set at the intrinsic size so the overlays can draw the markers.
        markerOffice.setBounds(0, 0, markerOffice.getIntrinsicWidth(),
        		markerOffice.getIntrinsicHeight());
        markerWifi = getResources().getDrawable(R.drawable.icon_mark_wifi);
        markerWifi.setBounds(0, 0, markerWifi.getIntrinsicWidth(),
        		markerWifi.getIntrinsicHeight());
        markerStore = getResources().getDrawable(R.drawable.icon_mark_store);
        markerStore.setBounds(0, 0, markerStore.getIntrinsicWidth(),
        		markerStore.getIntrinsicHeight());
        markerMall = getResources().getDrawable(R.drawable.icon_mark_store);
        markerMall.setBounds(0, 0, markerMall.getIntrinsicWidth(),
        		markerMall.getIntrinsicHeight());
		
		
    	// 定位
    	mLocationClient = new LocationClient(this); // 声明LocationClient类
    	// Fixes arrive on MyLocationListener, which is the only place that starts loading points.
    	mLocationClient.registerLocationListener(new MyLocationListener()); // 注册监听函数
    	
    	// 设置定位参数
    	LocationClientOption option = new LocationClientOption();
    	option.setOpenGps(true); // 打开gps
    	option.setAddrType("all");//返回的定位结果包含地址信息
    	// bd09ll gives latitude and longitude in the map's own system, so the values go straight
    	// into GeoPoint and calculateLocation.
    	option.setCoorType("bd09ll");// 设置坐标类型
    	// A fix repeats every 10 seconds. Each one updates locationData, but only the first
    	// triggers initLocation.
    	option.setScanSpan(10*1000);// 设置最小10S更新一次
    	option.disableCache(true); // 禁止启用缓存定位
    	mLocationClient.setLocOption(option);// 使用option设置mLocationClient
     
    	// 启动定位SDK
    	mLocationClient.start();
    	// 发起定位请求
    	if (mLocationClient != null && mLocationClient.isStarted())
    		mLocationClient.requestLocation(); // 发起定位请求
        
     // 用mapController完成地图操作
		mMapView.getController().setZoom(15);
		mMapView.setBuiltInZoomControls(true); // 设置启用内置的缩放控件
		mMapView.regMapViewListener(
				MyApplication.getInstance().mBMapManager, mMapListener);

		// The overlay holds the same locationData object that the listener later writes into, so a
		// refresh shows the latest position.
		locationOverlay = new MyLocationOverlay(mMapView); // 定位图层初始化
		locationData = new LocationData();
		locationOverlay.setData(locationData); // 设置定位数据
		mMapView.getOverlays().add(locationOverlay); // 添加定位标志层
		locationOverlay.enableCompass(); // 显示指南针图层
		mMapView.refresh(); // mapView 图层数据更新
		
		// 初始化对话框
		progressDialog.show();
    }

	/**
	 * 初始化坐标信息
	 */
	public void initLocation() {
		// Called once, from the first location fix, so locationData already holds the user's
		// position here.
		type = this.getIntent().getIntExtra("type", NONE);
		
		//判断初始化获取哪种类型的坐标点
		switch (type) {
		// Offices and discounted offices come from the "offices" list in the intent rather than
		// from the server. An empty or absent list leaves the map bare, but the title is still set
		// and the dialog still closes.
		case OFFICE://获取营业厅坐标点
		case YOU_HUI_YING_YE_TING://4.获取优惠营业厅坐标点
			ArrayList<Office> offices = getIntent()
					.getParcelableArrayListExtra("offices");
			if (offices != null && offices.size() > 0) {
				overOfficeItem = new OverOfficeItem(mMapView, markerOffice,
						context, offices);
				// 标志加入到mapview
				if (mMapView != null && mMapView.getOverlays() != null) {
					mMapView.getOverlays().add(overOfficeItem);
					overOfficeItem.addItem(overOfficeItem.mGeoList);
				}
				// 执行刷新使生效
				mMapView.refresh();
				//定位至最近距离
				calculateOfficeLocation(offices);
				// shortestDistance still has its starting value here, because this runs only once
				// and before any server reply.
				gotoLocation(destLat, destLng);
			}
			tv_title.setText(nearStr[type]);
			if (type == YOU_HUI_YING_YE_TING) {
				// Types 4 and 5 pass NONE as the adapter's pressed id, replacing the 0 set in
				// initView.
				menuListAdapter.setPressedId(NONE);
			}
			progressDialog.cancel();
			break;
		// WIFI and MALL always query the server, and the dialog stays up until eventHandler gets
		// the reply.
		case WIFI://获取WIFI坐标点
			tv_title.setText(nearStr[type]);
			updateLocation(type);
			break;
		case STORE://获取商家坐标点
		// Stores and discounted stores follow the same intent-list path as offices, reading
		// "stores".
		case YOU_HUI_DIAN_PU://5.获取优惠店铺
			ArrayList<Store> stores = getIntent().getParcelableArrayListExtra(
					"stores");
			if (stores != null && stores.size() > 0) {
				overStoreItem = new OverStoreItem(mMapView, markerStore,
						context, stores);
				// 标志加入到mapview
				if (mMapView != null && mMapView.getOverlays() != null) {
					mMapView.getOverlays().add(overStoreItem);
					overStoreItem.addItem(overStoreItem.mGeoList);
				}
				// 执行刷新使生效
				mMapView.refresh();
				//定位至最近距离
				calculateStoreLocation(stores);
				gotoLocation(destLat, destLng);
			}
			tv_title.setText(nearStr[type]);
			if (type == YOU_HUI_DIAN_PU) {
				menuListAdapter.setPressedId(NONE);
			}
			progressDialog.cancel();
			break;
		case MALL://3.获取商户坐标点
			tv_title.setText(nearStr[type]);
			
			// The dialog is cancelled here, but updateLocation shows it again at once.
			progressDialog.cancel();
			updateLocation(type);
			break;
		
		}
		
		// With no type extra, every case above is skipped and offices are loaded from the server.
		if(type==NONE){//默认为营业厅
			type=OFFICE;
			updateLocation(type);//更新营业厅列表
		}
		
	}

	/**
	 * 计算营业厅的坐标位置
	 */
	public void calculateOfficeLocation(ArrayList<Office> offices) {
		// Longitude is in coordinate_x and latitude in coordinate_y. Entries missing either value
		// are skipped. Each kept entry may move destLat/destLng through calculateLocation.
		for (int i = 0; i < offices.size(); i++) {

			String longitude = offices.get(i).coordinate_x;
			String latitude = offices.get(i).coordinate_y;
			if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)){
				
				calculateLocation(Double.valueOf(latitude),
						Double.valueOf(longitude));
			}
		}
	}
	
	/**
	 * 计算商户的坐标位置
	 */
	public void calculateMallLocation(ArrayList<Mall> malls) {
		// The same scan as calculateOfficeLocation, run over malls.
		for (int i = 0; i < malls.size(); i++) {

			String longitude = malls.get(i).coordinate_x;
			String latitude = malls.get(i).coordinate_y;
			if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)){

				calculateLocation(Double.valueOf(latitude),
						Double.valueOf(longitude));
			}
		}
	}

	/**
	 * 计算wifi的坐标位置
	 */
	public void calculateWifiLocation(ArrayList<Wifi> wifis) {
		// The same scan, run over wifi hotspots.
		for (int i = 0; i < wifis.size(); i++) {

			String longitude = wifis.get(i).coordinate_x;
			String latitude = wifis.get(i).coordinate_y;
			if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)){

				calculateLocation(Double.valueOf(latitude),
						Double.valueOf(longitude));
			}
		}
	}

	/**
	 * 计算商铺的坐标位置
	 */
	public void calculateStoreLocation(ArrayList<Store> stores) {
		// The same scan, run over stores.
		for (int i = 0; i < stores.size(); i++) {

			String longitude = stores.get(i).coordinate_x;
			String latitude = stores.get(i).coordinate_y;
			if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)){

				calculateLocation(Double.valueOf(latitude),
						Double.valueOf(longitude));
			}
		}
	}

	/**
	 * 计算人与标志点的距离
	 */
	public void calculateLocation(Double latitude, Double longitude) {
		// Plain Euclidean distance in degrees, useful only for ranking points. Example: the user
		// at 39.90, 116.40 and a point at 39.93, 116.44 give hypot(0.04, 0.03) = 0.05. A point
		// replaces the current best only if its distance is strictly smaller, so the first of two
		// equal points wins.
		double distance = Math.hypot(longitude - locationData.longitude,
				latitude - locationData.latitude);
		if (distance < shortestDistance) {
			destLat = latitude;
			destLng = longitude;
			shortestDistance = distance;
		}
	}

	/**
	 * 定位定位至离人最近的一个坐标点
	 */
	public void gotoLocation(Double latitude, Double longitude) {
		// No point of the list had both coordinates: the map stays where it is.
		if (shortestDistance == DISTANCE_DEFAULT) {
			return;
		}
		// GeoPoint takes microdegrees, so 39.93 becomes 39930000. The int cast drops any remaining
		// fraction.
		GeoPoint pt = new GeoPoint((int) (Double.valueOf(latitude) * 1E6),
				(int) (Double.valueOf(longitude) * 1E6));
		mMapView.getController().animateTo(pt); // 动画的方式到地理位置中心点
	}

	/**
	 * 重更新定位至离人最近的一个坐标点
	 */
	public void updateLocation(int type) {
		// Sets the title, shows the dialog and sends one list request for the given type. The
		// reply reaches eventHandler, which cancels the dialog.
		tv_title.setText(nearStr[type]);

		progressDialog.show();
		String functionCode = "";
		// 根据type不同，请求不同的数据
		switch (type) {
		case OFFICE:
			BaseRequest officerequest = new OfficeListRequest(context,
					eventHandler);
			HashMap<String, Object> officeParamMap = new HashMap<String, Object>();
			// Each request asks for page 0 around the user's position, sized by the configured map
			// page size, with coord_x as longitude, coord_y as latitude and an empty keyword.
			officeParamMap.put("pagenum", 0);
			officeParamMap.put("pagesize", ConfigurationHelper.CONFIGURATION_MAP_PAGESIZE);
			officeParamMap.put("coord_x", locationData.longitude);
			officeParamMap.put("coord_y", locationData.latitude);
			officeParamMap.put("keyword", "");
			officerequest.request(officeParamMap);
			functionCode = "007001";
			break;
		case WIFI:
			BaseRequest wifirequest = new WifiListRequest(context, eventHandler);
			HashMap<String, Object> wifiParamMap = new HashMap<String, Object>();
			wifiParamMap.put("pagenum", 0);
			wifiParamMap.put("pagesize", ConfigurationHelper.CONFIGURATION_MAP_PAGESIZE);
			wifiParamMap.put("coord_x", locationData.longitude);
			wifiParamMap.put("coord_y", locationData.latitude);
			wifiParamMap.put("keyword", "");
			wifirequest.request(wifiParamMap);
			functionCode = "008002";
			break;
		case STORE:
			BaseRequest request = new StoreListRequest(context, eventHandler);
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("pagenum", 0);
			paramMap.put("pagesize", ConfigurationHelper.CONFIGURATION_MAP_PAGESIZE);
			paramMap.put("coord_x", locationData.longitude);
			paramMap.put("coord_y", locationData.latitude);
			paramMap.put("keyword", "");
			request.request(paramMap);
			functionCode = "008003";
			break;
		case MALL:
			BaseRequest mallrequest = new MallListRequest(context, eventHandler);
			HashMap<String, Object> mallParamMap = new HashMap<String, Object>();
			mallParamMap.put("pagenum", 0);
			mallParamMap.put("pagesize", ConfigurationHelper.CONFIGURATION_MAP_PAGESIZE);
			mallParamMap.put("coord_x", locationData.longitude);
			mallParamMap.put("coord_y", locationData.latitude);
			mallParamMap.put("keyword", "");
			mallrequest.request(mallParamMap);
			functionCode = "008004";
			break;
		}
		// functionCode records which branch ran and is handed to FunctionTask. For a type with no
		// case above, no request is sent and the code stays empty.
		new FunctionTask(context).execute(functionCode);
	}
	
	
	/**
	 * Receives replies from the four list requests. Because it overrides dispatchMessage, the
	 * clearing below runs for every message before msg.what is checked.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			
			// Removing every overlay first means the map only ever shows the points from the
			// latest reply.
			if (overWifiItem != null) {
				overWifiItem.removeAll();
				mMapView.getOverlays().remove(overWifiItem);
				overWifiItem = null;
			}
			if (overOfficeItem != null) {
				overOfficeItem.removeAll();
				mMapView.getOverlays().remove(overOfficeItem);
				overOfficeItem = null;
			}
			if (overStoreItem != null) {
				overStoreItem.removeAll();
				mMapView.getOverlays().remove(overStoreItem);
				overStoreItem = null;
			}
			if (overMallItem != null) {
				overMallItem.removeAll();
				mMapView.getOverlays().remove(overMallItem);
				overMallItem = null;
			}

			// The bottom bar is hidden for every reply. Only a successful wifi reply shows it
			// again, with its tutorial link.
			layout_bottom.setVisibility(View.GONE);
			RequestResult result;
			switch (msg.what) {
			case BaseRequest.REQUEST_OFFICE_LIST://1.营业厅
				result = (RequestResult) msg.obj;
				progressDialog.cancel();
				// Only the office reply sets this guide resource.
				setGuideResId("guide_second_menu", R.drawable.guide_second_menu);
				// STATUS1 means success, with the list stored under result.data. Any other status
				// shows an error, and STATUS6 also sends the user to login through
				// isSessionTimeout.
				if (result.type == BaseRequest.STATUS1) {
					ArrayList<Office> offices = (ArrayList<Office>) result.data
							.get("office");
					// Resets the nearest-point search for this list. If no office has both
					// coordinates, gotoLocation leaves the map where it is.
					shortestDistance = DISTANCE_DEFAULT;
					if (offices != null && offices.size() > 0) {
						overOfficeItem = new OverOfficeItem(mMapView,
								markerOffice, context, offices);
						// 标志加入到mapview
						if (mMapView != null && mMapView.getOverlays() != null) {
							mMapView.getOverlays().add(overOfficeItem);
							overOfficeItem
									.addItem(overOfficeItem.mGeoList);
						}
						// 执行刷新使生效
						mMapView.refresh();
						//定位至最近距离
						calculateOfficeLocation(offices);
						gotoLocation(destLat, destLng);
					} 
					
				} else {
					if (isSessionTimeout(result.type)) {
						UIUtil.showMessageText(context, "由于您长时间未操作，登录超时请重新登录");
					} else {
						UIUtil.showMessageText(context, result.message);
					}
				}
				
				break;
			case BaseRequest.REQUEST_WIFI_LIST://2.WIFI
				result = (RequestResult) msg.obj;
				progressDialog.cancel();
				
				if (result.type == BaseRequest.STATUS1) {
					//获取明细教程的ID
					String coursewaredId=result.data.get("coursewaredId").toString();
					//wifi明细列表
					ArrayList<Wifi> wifis = (ArrayList<Wifi>) result.data
							.get("wifi");
					shortestDistance = DISTANCE_DEFAULT;
					if (wifis != null && wifis.size() > 0) {
						overWifiItem = new OverWifiItem(mMapView, markerWifi,
								context, wifis);
						// 标志加入到mapview
						if (mMapView != null && mMapView.getOverlays() != null) {
							mMapView.getOverlays().add(overWifiItem);
							overWifiItem.addItem(overWifiItem.mGeoList);
						}
						// 执行刷新使生效
						mMapView.refresh();
						//定位至最近距离
						calculateWifiLocation(wifis);
						gotoLocation(destLat, destLng);
					}
					
					// The tutorial bar is bound to the courseware id from this reply. It is shown
					// even when the wifi list is empty.
					WifiOnClickListener wifiOnClick=new WifiOnClickListener(coursewaredId);
					layout_bottom.setOnClickListener(wifiOnClick);
					layout_bottom.setVisibility(View.VISIBLE);
				} else {
					if (isSessionTimeout(result.type)) {
						UIUtil.showMessageText(context, "由于您长时间未操作，登录超时请重新登录");
					} else {
						UIUtil.showMessageText(context, result.message);
					}
				}

				break;
			case BaseRequest.REQUEST_STORE_LIST://3.商家
                result = (RequestResult) msg.obj;
                progressDialog.cancel();
                
                if (result.type == BaseRequest.STATUS1) {
                    ArrayList<Store> stores = (ArrayList<Store>) result.data
                            .get("store");
                    shortestDistance = DISTANCE_DEFAULT;
                    if (stores != null && stores.size() > 0) {
                        overStoreItem = new OverStoreItem(mMapView, markerStore,
                                context, stores);
                        // 标志加入到mapview
                        if (mMapView != null && mMapView.getOverlays() != null) {
                            mMapView.getOverlays().add(overStoreItem);
                            overStoreItem.addItem(overStoreItem.mGeoList);
                        }
                        // 执行刷新使生效
                        mMapView.refresh();
                        //定位至最近距离
                        calculateStoreLocation(stores);
                        gotoLocation(destLat, destLng);
                    }
                } else {
					if (isSessionTimeout(result.type)) {
						UIUtil.showMessageText(context, "由于您长时间未操作，登录超时请重新登录");
					} else {
						UIUtil.showMessageText(context, result.message);
					}
                }
               
                break;
			case BaseRequest.REQUEST_MALL_LIST:
				result = (RequestResult) msg.obj;
				progressDialog.cancel();
				
				if (result.type == BaseRequest.STATUS1) {
					ArrayList<Mall> malls = (ArrayList<Mall>) result.data
							.get("mall");
					shortestDistance = DISTANCE_DEFAULT;
					if (malls != null && malls.size() > 0) {
						// The mall reply uses markerMall, which shares the store icon.
						overMallItem = new OverMallItem(mMapView, markerMall,
								context, malls);
						// 标志加入到mapview
						if (mMapView != null && mMapView.getOverlays() != null) {
							mMapView.getOverlays().add(overMallItem);
							overMallItem.addItem(overMallItem.mGeoList);
						}
						// 执行刷新使生效
						mMapView.refresh();
						//定位至最近距离
						calculateMallLocation(malls);
						gotoLocation(destLat, destLng);
					}
				} else {
					if (isSessionTimeout(result.type)) {
						UIUtil.showMessageText(context, "由于您长时间未操作，登录超时请重新登录");
					} else {
						UIUtil.showMessageText(context, result.message);
					}
				}

				break;
				 
			}
		}
    };
    
    /**
	 * 定位监听，收到新位置时更新定位数据
	 */
	public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, leaving locationData unchanged.
			if (location == null)
				return;
			locationData.latitude = location.getLatitude();
			locationData.longitude = location.getLongitude();
			locationData.accuracy = location.getRadius();
			locationData.direction = location.getDerect();
			
			// initLocation needs the position both for ranking points and for request parameters,
			// so it waits for the first fix.
			if(!isLocation){//首次定位成功后初始化坐标信息
				isLocation=true;
				initLocation();
				mMapView.refresh();// 更新图层数据执行刷新后生效
			}
		}
	}
	
	/**
	 * Opens the wifi tutorial in WebViewManagerActivity, using the courseware id taken from the
	 * wifi reply.
	 */
	class WifiOnClickListener implements View.OnClickListener{
		private String coursewaredId;

		public WifiOnClickListener(String coursewaredId) {
			this.coursewaredId=coursewaredId;
		}


		@Override
		public void onClick(View v) {
			Intent intent = new IntentBuilder(context, WebViewManagerActivity.class)
					.build().putExtra("flag", WebViewManagerActivity.COURSEWARE);
			StringBuilder url = new StringBuilder();
			
			// The URL is hostUrl plus the courseware page path, with id as its only query
			// parameter. The id is appended as it is, without encoding.
			url.append(BaseRequest.hostUrl).append("/services/college/courseware-page.action").append("?")
				.append("id=").append(coursewaredId);
			
			intent.putExtra("url", url.toString());
			intent.putExtra("title", "wifi热点使用教程");
			startActivity(intent);
		
		}
		
	}
	
	 /*** 处理菜单按钮**/
    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Toggles the side menu. The back key also collapses it.
            if (layout_menu.getVisibility() == View.VISIBLE) {
                layout_menu.setVisibility(View.GONE);
            } else {
                layout_menu.setVisibility(View.VISIBLE);
            }
        }
    };
    
	/**
	 * Only STATUS6 counts as a timeout. In that case it opens the login screen, shows the timeout
	 * text and returns true, so the caller shows the timeout text instead of result.message.
	 */
	protected boolean isSessionTimeout(int resultType) {
		boolean res = false;
		if (resultType == BaseRequest.STATUS6) {
			startActivity(LoginActivity.intentFor(context));
			UIUtil.showMessageText(context,"由于您长时间未操作，登录超时请重新登录");
			res = true;
		}
		return res;
	}
	
	 protected View.OnClickListener homeClickListener = new View.OnClickListener() {
	        public void onClick(View v) {
	            // Home opens MainActivity without finishing this page.
	            startActivity(MainActivity.intentFor(context));
	        }
    };
    
    // 返回键：菜单展开时先收起菜单，否则关闭页面
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, returning true. Other keys go to the default
        // handling.
        Boolean flag = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (layout_menu.getVisibility() == View.VISIBLE) {
                layout_menu.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    @Override
	protected void onPause() {
		// The MapView follows the activity lifecycle through these forwarded calls.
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
		// 退出时销毁定位
		if (mLocationClient != null)
			mLocationClient.stop();
		// Stopping the client first ends the 10-second fixes before the map they refresh is
		// destroyed.
		mMapView.destroy();
		super.onDestroy();
	}
    
}

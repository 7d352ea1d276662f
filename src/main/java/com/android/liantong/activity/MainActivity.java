/*
 * Runs the home screen: a grid of eight feature tiles, each opening another activity, with a
 * slide-up cover view over it whose background comes from the server. onCreate calls initView and
 * then initData, and initData depends on the views, adapter and cover layout that initView
 * creates. PictureLoadingRequest, PayFavorableDetailRequest and UpdateRequest report back through
 * eventHandler, which swaps the cover background, marks the recharge tile with a badge, or starts
 * a version check. Version decisions then arrive on uiHandler, which starts the download. Request
 * state is shared through static fields on MyApplication, and the tile list in cacheMainItems is
 * edited in place and redrawn.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.data.MyApplication;
import com.android.liantong.dialog.CommonDialog;
import com.android.liantong.function.FileDownloaderTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.PayFavorableDetailRequest;
import com.android.liantong.http.PictureLoadingRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.http.UpdateRequest;
import com.android.liantong.image.core.BackgroundDownloader;
import com.android.liantong.slide.SlideCellLayout;
import com.android.liantong.slide.SlideImageView;
import com.android.liantong.slide.SlideScroller;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.MD5;
import com.android.liantong.utils.Paths;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.utils.UpdateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity {

	/**
	 * CLEAR_TOP together with SINGLE_TOP means that returning home removes any activities stacked
	 * above an existing MainActivity and reuses that instance rather than creating another.
	 */
	public static Intent intentFor(Context context) {
		return new IntentBuilder(context, MainActivity.class)
				.withFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.withFlag(Intent.FLAG_ACTIVITY_SINGLE_TOP).build();
	}

	/**
	 * Tile type codes are stored in MainItem.type and switched on in LayoutItemOnClickListener;
	 * updatePayFavorable can badge only the ADD_BILL tile.
	 */
	public static final int ADD_BILL = 0;
	public static final int DISCOUNT_MSG = 1;
	public static final int MOBILE_COLLEAGE = 2;
	public static final int CUSTOMER_SERVICE = 3;
	public static final int LOCATION_SERVICE = 4;
	public static final int QUICK_TRANSACTION = 5;
	public static final int APPLICATION_TOOLS = 6;
	public static final int BILL_MANAGE = 7;

	Button noticeImg;
	ImageView settingImg;
	ImageView feedbackImg;
	Button quickImg;

	TextView tv_welcome2;
	TextView tv_welcome1;
	ImageView iv_new;
	private GridView gv_content;
	private MainItemAdapter mainItemAdapter = null;

	/**
	 * Holds the list that getMainItems last built, which is the same object the adapter displays,
	 * so flag changes made by updatePayFavorable show after the next adapter update; it stays null
	 * until initData has run.
	 */
	public ArrayList<MainItem> cacheMainItems;
	Context context;
	SlideImageView mLayoutSlide;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_set:
				startActivity(SettingActivity.intentFor(context));
				break;
			case R.id.img_feedback:
				startActivity(FeedbackActivity.intentFor(context));
				break;
			default:
				break;
			}
		}
	};

	private Handler exitHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	private boolean isExitClick = false;

	/**
	 * Shows the same exit confirmation that the back key shows.
	 */
	View.OnClickListener exitOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			checkBack();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		initView();
		initData();
	}

	SlideCellLayout mSlideCellLayout;

	/**
	 * Must run before initData; context is assigned first because the adapter and the click
	 * handlers use it.
	 */
	public void initView() {
		this.context = this;
		mLayoutSlide = (SlideImageView) findViewById(R.id.layout_slide);
		// The cover cell is built in code here, but it is added to mLayoutSlide only in initData,
		// after its background has been chosen.
		mSlideCellLayout = new SlideCellLayout(this);
		SlideScroller mSlideScroller = new SlideScrollerImpl();
		mLayoutSlide.setSlideScroller(mSlideScroller);
		settingImg = (ImageView) findViewById(R.id.img_set);
		feedbackImg = (ImageView) findViewById(R.id.img_feedback);
		tv_welcome2 = (TextView) findViewById(R.id.tv_welcome2);
		tv_welcome1 = (TextView) findViewById(R.id.tv_welcome1);
		iv_new = (ImageView) findViewById(R.id.iv_new);

		gv_content = (GridView) findViewById(R.id.gv_content);
		settingImg.setOnClickListener(onClickListener);
		feedbackImg.setOnClickListener(onClickListener);

		mainItemAdapter = new MainItemAdapter(context);
		gv_content.setAdapter(mainItemAdapter);
	}

	Animation mSlideUpAnimation;

	/**
	 * The background request is sent first and answers asynchronously through eventHandler;
	 * meanwhile the cover shows the locally saved picture, if there is one, so a newer picture
	 * replaces it only after its download.
	 */
	public void initData() {
		// 有新版本时显示提示图标
		if (MyApplication.updateInfo.isNeedUpdate) {
			iv_new.setVisibility(View.VISIBLE);
		} else {
			iv_new.setVisibility(View.GONE);
		}
		BaseRequest pictureLoadingRequest = new PictureLoadingRequest(context,
				eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		pictureLoadingRequest.request(params);
		String backgroundName = ConfigurationHelper
				.getBackgroundPicture(context);

		// The default loading image is set first, so it stays if no name is stored or the stored
		// file has been deleted.
		mSlideCellLayout.setBackImageView(R.drawable.bg_loading);

		if (!TextUtils.isEmpty(backgroundName)) {
			// The configuration stores only a file name, which is resolved inside the background
			// directory.
			File backgroundFile = new File(Paths.BackgroundDirectoryOption()
					+ File.separator + backgroundName);
			if (backgroundFile.exists()) {
				mSlideCellLayout.setBackImageView(Uri.fromFile(backgroundFile));
				System.out.println("-------有图片");
			}
		}

		mLayoutSlide.addView(mSlideCellLayout);
		mSlideUpAnimation = AnimationUtils.loadAnimation(context,
				R.anim.translate_up);

		// getMainItems also writes the welcome texts, so the TextViews found in initView must
		// already exist.
		mainItemAdapter.update(getMainItems());

	}

	/**
	 * Works in two passes: with no request made yet it only sends one, and when eventHandler gets
	 * STATUS1 it calls this method again, which takes the else branch once haveRequest is true. If
	 * there is no favorable offer, the tiles keep their flags; otherwise only ADD_BILL is badged,
	 * and only when favImage is non-empty.
	 */
	public void updatePayFavorable() {
		// 更新优惠信息
		if (!MyApplication.payfavorableDetail.haveRequest) {
			BaseRequest payFavorableDetailRequest = new PayFavorableDetailRequest(
					context, eventHandler);

			payFavorableDetailRequest.request(null);
		} else {
			if (MyApplication.payfavorableDetail.haveFavorable) {
				for (int i = 0; i < cacheMainItems.size(); i++) {
					MainItem mainItem = cacheMainItems.get(i);
					if (mainItem.type == ADD_BILL
							&& !MyApplication.payfavorableDetail.favImage
									.equals("")) {
						mainItem.isFavorable = true;

					} else {
						mainItem.isFavorable = false;
					}
				}
				mainItemAdapter.update(cacheMainItems);
			}
		}
	}

	/**
	 * Builds a fresh list on every call and replaces cacheMainItems, so flags set earlier are
	 * lost; the insertion order is the grid order, with bill manager first. It also sets the
	 * welcome text from the user type: visitors get a greeting and a disabled bill-manager tile,
	 * users and managers get their name, and any other type leaves the texts and the tile as they
	 * are.
	 */
	public ArrayList<MainItem> getMainItems() {
		cacheMainItems = new ArrayList<MainItem>();
		MainItem mMainItem = new MainItem();
		mMainItem.res = R.drawable.bill_manage;
		mMainItem.title = "话费管家";
		mMainItem.type = BILL_MANAGE;

		int usertype = ConfigurationHelper.getUsertype(context);
		switch (usertype) {
		case ConfigurationHelper.VISITOR:
			tv_welcome1.setText("欢迎您，游客");
			tv_welcome2.setVisibility(View.GONE);
			// getView passes this to setEnabled on the tile layout, so a visitor's taps on the
			// tile do not reach its click listener.
			mMainItem.enable = false;
			break;
		case ConfigurationHelper.USER:
		case ConfigurationHelper.MANAGER:
			tv_welcome2.setText("尊敬的"
					+ ConfigurationHelper.getUsername(context));
			break;
		}

		cacheMainItems.add(mMainItem);

		mMainItem = new MainItem();
		mMainItem.res = R.drawable.add_bill;
		mMainItem.title = "充值缴费";
		mMainItem.type = ADD_BILL;
		cacheMainItems.add(mMainItem);

		mMainItem = new MainItem();
		mMainItem.res = R.drawable.discount_msg;
		mMainItem.title = "优惠信息";
		mMainItem.type = DISCOUNT_MSG;
		cacheMainItems.add(mMainItem);

		mMainItem = new MainItem();
		mMainItem.res = R.drawable.mobile_colleage;
		mMainItem.title = "手机宝典";
		mMainItem.type = MOBILE_COLLEAGE;
		cacheMainItems.add(mMainItem);

		mMainItem = new MainItem();
		mMainItem.res = R.drawable.customer_service;
		mMainItem.title = "在线客服";
		mMainItem.type = CUSTOMER_SERVICE;
		cacheMainItems.add(mMainItem);

		mMainItem = new MainItem();
		mMainItem.res = R.drawable.location_service;
		mMainItem.title = "位置服务";
		mMainItem.type = LOCATION_SERVICE;
		cacheMainItems.add(mMainItem);

		mMainItem = new MainItem();
		mMainItem.res = R.drawable.quick_transaction;
		mMainItem.title = "快捷办理";
		mMainItem.type = QUICK_TRANSACTION;
		cacheMainItems.add(mMainItem);

		mMainItem = new MainItem();
		mMainItem.res = R.drawable.application_tools;
		mMainItem.title = "生活工具";
		mMainItem.type = APPLICATION_TOOLS;
		cacheMainItems.add(mMainItem);

		return cacheMainItems;
	}

	class MainItem {
		// 默认可以用
		public boolean enable = true;
		public int res;
		public String title;
		public int type;
		public boolean isFavorable = false;
		public Uri favorableUri = null;

	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, starting with an empty list so
	 * getCount returns 0 before the first update.
	 */
	private class MainItemAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private ArrayList<MainItem> mainItems = new ArrayList<MainItem>();

		public MainItemAdapter(Context context) {
			this.mContext = context;
			this.mLayoutInflater = LayoutInflater.from(context);
		}

		public void update(ArrayList<MainItem> mainItems) {
			this.mainItems = mainItems;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mainItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mainItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the holder pattern: a recycled row reuses its tagged Holder. Every property is
		 * therefore rebound on each call (background, enabled state, click target, badge
		 * visibility), or a recycled row would keep the previous tile's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mLayoutInflater.inflate(R.layout.item_main, null);
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.layout_item = (RelativeLayout) convertView
						.findViewById(R.id.layout_item);
				holder.iv_favorable = (ImageView) convertView
						.findViewById(R.id.iv_favorable);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			MainItem mainItem = mainItems.get(position);
			holder.tv_title.setText(mainItem.title);
			holder.iv_icon.setImageResource(mainItem.res);
			holder.layout_item
					.setBackgroundResource(R.drawable.main_grid_item);
			holder.layout_item.setEnabled(mainItem.enable);

			// A new listener is made for each bind so that a recycled row opens the activity for
			// its current tile type.
			LayoutItemOnClickListener mLayoutItemOnClickListener = new LayoutItemOnClickListener(
					mainItem.type);
			holder.layout_item.setOnClickListener(mLayoutItemOnClickListener);

			if (mainItem.isFavorable) {
				holder.iv_favorable.setVisibility(View.VISIBLE);
			} else {
				holder.iv_favorable.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Maps a tile type code to the activity it opens, using the outer activity's context;
		 * unknown codes do nothing.
		 */
		private class LayoutItemOnClickListener implements View.OnClickListener {

			int type;

			public LayoutItemOnClickListener(int type) {

				this.type = type;
			}

			@Override
			public void onClick(View v) {
				switch (type) {
				case ADD_BILL:
					startActivity(OnlinePayActivity.intentFor(context));
					break;
				case DISCOUNT_MSG:
					startActivity(PublicFavorableActivity.intentFor(context));
					break;
				case MOBILE_COLLEAGE:
					startActivity(PhoneRootActivity.intentFor(context));
					break;
				case CUSTOMER_SERVICE:
					startActivity(WebViewManagerActivity.intentFor(context, WebViewManagerActivity.CUSTOMER_SERVICE));
					break;
				case LOCATION_SERVICE:
					startActivity(LocationServerActivity.intentFor(context, -1));
					break;
				case QUICK_TRANSACTION:
					startActivity(QuickMessageListActivity.intentFor(context));
					break;
				case APPLICATION_TOOLS:
					startActivity(ZxingActivity.intentFor(context));
					break;
				case BILL_MANAGE:
					startActivity(BillWarnActivity.intentFor(context));
					break;
				default:
					break;
				}
			}
		}
	}

	class Holder {
		public ImageView iv_icon;
		public ImageView iv_favorable;
		public TextView tv_title;
		public RelativeLayout layout_item;
	}

	/**
	 * The favorable state is refreshed on every resume. The update counter lives in MyApplication:
	 * if it starts at 0, resumes 1 to 10 only count, and the eleventh reaches 11, which is greater
	 * than 10, resets it to 0 and sends an UpdateRequest.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 更新优惠信息
		updatePayFavorable();
		
		// 更新下载更新
		MyApplication.updateInfo.countForMainActivityResume++;
		if (MyApplication.updateInfo.countForMainActivityResume > 10) {
			MyApplication.updateInfo.countForMainActivityResume = 0;
			final BaseRequest updateRequest = new UpdateRequest(
					MainActivity.this, eventHandler);
			updateRequest.request(new HashMap<String, Object>());
		}

	}

	/**
	 * Callbacks from the slide cover: finishing the scroll hides the cover to reveal the grid, and
	 * finishing the load bounces it and shows a toast as a hint to swipe up.
	 */
	class SlideScrollerImpl implements SlideScroller {

		@Override
		public void onScrollerFinish() {
			mLayoutSlide.setVisibility(View.GONE);

		}

		@Override
		public void onLoadFinish() {
			mLayoutSlide.bounce();
			UIUtil.showMessageText(context, "上滑可进入首页");

		}

		@Override
		public void onTouchTime(int count) {
			switch (count) {
			case 3:
				mSlideCellLayout.setPromptText("亲~向上滑动即可");
				break;
			case 6:
				mSlideCellLayout.setPromptText("-_-! 亲~向上滑动即可");
				break;
			case 9:
				mSlideCellLayout.setPromptText("-_-!! 亲~向上滑动即可");
				break;
			case 12:
				mSlideCellLayout.setPromptText("-_-!!! 亲~向上滑动即可");
				break;
			case 20:
				mSlideCellLayout.setPromptText("-_-! 沃已经免疫了");
				break;
			case 50:
				mSlideCellLayout.setPromptText("\\(^o^)/ 请适当休息一下手指后再继续");
				break;

			case 100:
				mSlideCellLayout.setPromptText("T T 太感动了，居然有人如此喜欢戏弄我的作品");
				break;
			}

		}
	}

	/**
	 * super.dispatchMessage runs first, then the message code selects which request's
	 * RequestResult is in msg.obj.
	 */
	private Handler eventHandler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case BaseRequest.REQUEST_PAY_FAVORABLE_DETAIL:
				RequestResult payfavorableResult = (RequestResult) msg.obj;
				if (payfavorableResult.type == BaseRequest.STATUS1) {
					updatePayFavorable();
				} else {
					// Any status other than STATUS1 goes to isSessionTimeout from the base
					// activity.
					isSessionTimeout(payfavorableResult.type);
				}
				break;
			case BaseRequest.REQUEST_UPDATE:
				RequestResult updateResult = (RequestResult) msg.obj;
				if (updateResult.type == BaseRequest.STATUS1) {
					// Version info is stored before checkUpdate, which reports its decision to
					// uiHandler.
					UpdateUtil.updateVersionInfo(context, updateResult);
					UpdateUtil.checkUpdate(context, uiHandler);
				}
				
				break;
			case BaseRequest.REQUEST_PICTURE_LOADING:
				RequestResult loadRequestResult = (RequestResult) msg.obj;
				if (loadRequestResult.type == BaseRequest.STATUS1) {
					String androidPicUrl = loadRequestResult.data.get(
							"android_pic").toString();
					String backgroundName = ConfigurationHelper
							.getBackgroundPicture(context);
					// An empty picture URL clears the stored name and returns to the default
					// image; the return leaves dispatchMessage completely.
					if (TextUtils.isEmpty(androidPicUrl)) {
						ConfigurationHelper.setBackgroundPicture(context, "");
						mSlideCellLayout.setBackImageView(R.drawable.bg_loading);
						return;
					}
					// The local file name is the MD5 of the URL plus the extension taken from the
					// last dot, for example a URL ending in bg.jpg gives the hash followed by
					// .jpg. A download starts only when this differs from the stored name, so an
					// unchanged picture is not fetched again.
					String picUrl = MD5.md5(androidPicUrl)
							+ androidPicUrl.substring(androidPicUrl
									.lastIndexOf("."));
					if (!picUrl.equals(backgroundName)) {
						BackgroundDownloader mBackgroundDownloader = new BackgroundDownloader(
								context, getClass().getName(), androidPicUrl,
								mSlideCellLayout);
						mBackgroundDownloader.request();
					}
				}
				break;
			}
		}
	};

	/**
	 * Only the confirm action finishes this activity.
	 */
	private void checkBack() {
		CommonDialog
				.AlertDialog(context, "提示", "确认退出？", new Runnable() {

					@Override
					public void run() {
						MainActivity.this.finish();
					}
				}, null).show();
	}

	/**
	 * Back is consumed by returning true, so the default finish never runs and the dialog decides;
	 * all other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 检测是否新版本
	private Handler uiHandler = new Handler() {
		// UPDATE downloads in the background and keeps the app open; FORCE_UPDATE downloads and
		// closes every activity; FORCE_UPDATE_CANCEL closes every activity without downloading.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case UpdateUtil.UPDATE:
				FileDownloaderTask f = new FileDownloaderTask(context,
						MyApplication.updateInfo.updateUrl);
				f.execute();
				break;

			case UpdateUtil.FORCE_UPDATE:
				FileDownloaderTask f1 = new FileDownloaderTask(context,
						MyApplication.updateInfo.updateUrl);
				f1.execute();
				closeAllActivities();
				break;

			case UpdateUtil.FORCE_UPDATE_CANCEL:
				closeAllActivities();
				break;

			default:
				break;

			}
		}
	};

}

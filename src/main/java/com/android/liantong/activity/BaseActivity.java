/*
 * Shared base for the app's screens. It records every created screen so they can all be closed
 * together, shows an optional one-time guide overlay, and logs in again when the server session
 * expires, then re-sends the waiting request. onCreate calls initViews and initDatas, which set
 * context, register the screen and create the re-login dialog. loginAgain uses that dialog, so it
 * must not run before onCreate. Login replies go to loginHandler, which retries, re-sends queued
 * requests or sends the user to LoginActivity.
 */
package com.android.liantong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.LoginRememberRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.utils.GuidePreferences;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class BaseActivity extends Activity {
	
	Context context;
	/**
	 * Static, so one list is shared by every screen. Weak references let finished screens be
	 * garbage collected while their entries stay in the list; closeAllActivities skips the cleared
	 * ones.
	 */
	public static ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	/**
	 * 安全的Dialog队列
	 */
	LinkedList<Dialog> mSafeDialogs = new LinkedList<Dialog>();

	private int guideResourceId = 0;

	private String guideId = "";

	
	/**
	 * 等待重新登录成功后再发出的请求队列
	 */
	private Queue<BaseRequest> mRequestQueue = new LinkedList<BaseRequest>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initDatas();
	}

	/**
	 * A subclass overriding initViews or initDatas without calling super loses context and
	 * registration, or loginProgressDialog, which loginAgain and loginHandler need.
	 */
	public void initViews() {
		context = this;
		addActivity();
	}

	public void initDatas() {
		loginProgressDialog = new LoadingProgressDialog(context);
		loginProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	public void addActivity() {
		activities.add(new WeakReference<Activity>(this));
	}
	
	/**
	 * Static overload for registering screens that do not extend this class.
	 */
	public static void addActivity(Activity activity){
		activities.add(new WeakReference<Activity>(activity));
	}

	protected void onResume() {

		super.onResume();

	}

	protected void onStop() {

		super.onStop();

	}

	/**
	 * 将对话框加入到队列里
	 * 
	 * @param d
	 *            要加入队列的对话框
	 */
	public void addDialog(Dialog d) {
		mSafeDialogs.add(d);
	}

	/**
	 * 将对话框从队列里删除
	 * 
	 * @param d
	 *            要从队列删除的对话框
	 */
	public void removeDialog(Dialog d) {
		mSafeDialogs.remove(d);
	};
	

	
	/**
	 * 设置引导图
	 * 
	 * @param id
	 * @param resId
	 */
	protected void setGuideResId(String id, int resId) {
		// Call after the content view holding layout_root is set, because addGuideImage looks it
		// up right away.
		this.guideId = id;
		this.guideResourceId = resId;
		addGuideImage();
	}

	/**
	 * 添加引导图
	 */
	@SuppressWarnings("deprecation")
	private void addGuideImage() {
		View rootView = getWindow().getDecorView().findViewById(R.id.layout_root);
		// The overlay is added only if layout_root exists, guideId is not yet marked as guided,
		// the root's parent is a FrameLayout and a nonzero resource was given; otherwise nothing
		// happens.
		if (rootView != null && !GuidePreferences.activityIsGuided(this, guideId)) {
			ViewParent rootParent = rootView.getParent();
			if (rootParent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) rootParent;
				if (guideResourceId != 0) {
					final ImageView guideImage = new ImageView(this);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					guideImage.setLayoutParams(layoutParams);
					guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
					guideImage.setImageResource(guideResourceId);
					// A tap removes the overlay and records guideId, so the overlay does not
					// return on later visits.
					guideImage.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							frameLayout.removeView(guideImage);
							GuidePreferences.setIsGuided(
									BaseActivity.this.context, guideId);
						}
					});
					frameLayout.addView(guideImage);
				}
			}
		}
	}

	private LoadingProgressDialog loginProgressDialog;

	/**
	 * 重新登录，原服务器session失效，
	 * 
	 * @param baseRequest
	 *            当前的请求，不成功的请求将加入到重新登录之后的请求队列中
	 */
	public void loginAgain(BaseRequest baseRequest) {
		// With a null request the app only logs in again and queues nothing.
		if (baseRequest != null) {
			mRequestQueue.add(baseRequest);
		}
		loginProgressDialog.setMessage("重新登录中");
		loginProgressDialog.show();
		BaseRequest request = new LoginRememberRequest(context, loginHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		request.request(params);
	}

	/**
	 * Counts retries after failed login replies; it goes back to 0 after a success or after giving
	 * up.
	 */
	private int loginCount = 0;
	private Handler loginHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case BaseRequest.REQUEST_LOGIN_REMEMBER:
				RequestResult requestResult = (RequestResult) msg.obj;
				if (requestResult.type == BaseRequest.STATUS1) {
					// 登录成功，重新向服务器发出请求
					if (mRequestQueue.size() > 0) {
						// Each successful login re-sends only the head of the queue, using its
						// stored requestParam; other queued requests keep waiting.
						BaseRequest baseRequest = mRequestQueue.poll();
						baseRequest.request(baseRequest.requestParam);
					}
					loginProgressDialog.cancel();
					loginCount = 0;
				} else {
					// The count starts at 0, so three failed replies each trigger a retry (counts
					// 0, 1, 2), and the fourth failure gives up.
					if(loginCount < 3) {
						BaseRequest request = new LoginRememberRequest(BaseActivity.this.context, 
								loginHandler);
						HashMap<String, Object> params = new HashMap<String, Object>();
						request.request(params);
						loginCount++;
					} else {
						// Giving up drops every queued request and sends the user to the login
						// screen.
						startActivity(LoginActivity.intentFor(context));
						UIUtil.showMessageText(context, "由于您长时间未操作，登录超时请重新登录");
						mRequestQueue.clear();
						loginProgressDialog.cancel();
						loginCount = 0;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 检测请求时，session是否超时
	 * 
	 * @param type
	 * @return
	 */
	protected boolean isSessionTimeout(int type) {
		// Only STATUS6 counts as a session timeout.
		return type == BaseRequest.STATUS6;
	}

	protected void closeAllActivities(){
		// Works backwards from the newest entry and skips screens that have already been
		// collected.
		for(int i = activities.size()-1; i >= 0; i--){
			Activity activity = activities.get(i).get();
			if(activity != null){
				activity.finish();
			}
		}
	}
}

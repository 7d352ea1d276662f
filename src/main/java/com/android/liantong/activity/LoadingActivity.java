/*
 * Decides where the app goes after the launch screen. initData resets the static server host and
 * the update info, then sends first-run users to WelcomeActivity and everyone else to an update
 * check. eventHandler chains the replies: the update check, with one retry against
 * BaseRequest.URL2, then either a remembered login or an auto login built from device data.
 * finishLogin then opens NoticeActivity, SimulateLoginActivity or LoginActivity and closes this
 * screen. uiHandler receives the answer to the update dialog and either starts a download,
 * continues to login, or exits. requestCount and changeHostUrlNum bound the retries.
 */
package com.android.liantong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.liantong.data.MyApplication;
import com.android.liantong.function.FileDownloaderTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.GetPhoneDataRequest;
import com.android.liantong.http.LoginAutoRequest;
import com.android.liantong.http.LoginRememberRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.http.UpdateRequest;
import com.android.liantong.model.UpdateInfo;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.DateUtils;
import com.android.liantong.utils.GuidePreferences;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.PhoneDeviceInfo;
import com.android.liantong.utils.UpdateUtil;

import java.util.HashMap;

public class LoadingActivity extends Activity {

	private RelativeLayout layout_root;
	private ImageView iv_loading_smile;
	private Context context;

	/**
	 * Read from configuration in readyLogin and consulted when the remembered-login reply arrives.
	 * The auto-login branch uses its own local value instead.
	 */
	private int usertype = 0;
	private boolean isFinishLogin = false;
	/**
	 * Number of GetPhoneDataRequest calls sent so far, checked against a limit of 5 in the
	 * handler.
	 */
	private int requestCount = 0;
	
	public static Intent intentFor(Context context) {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and removes any activities
		// above it.
		return new IntentBuilder(context, LoadingActivity.class)
				.withFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loading);

		initView();
		initData();
	}

	private Class<?> toActivity;

	public void initView() {
		context = this;
		layout_root = (RelativeLayout) findViewById(R.id.layout_root);
	}

	/**
	 * BaseRequest.hostUrl is static, so it is reset on every start. Otherwise a switch to URL2
	 * made during an earlier start would carry over.
	 */
	public void initData() {
		/*
		 * 重置服务器地址
		 */
		BaseRequest.hostUrl = "http://service.example:8080";
		// A fresh UpdateInfo ensures that isNeedUpdate and updateUrl from an earlier start are
		// never read by this flow.
		MyApplication.updateInfo = new UpdateInfo();
		isFinishLogin = false;
		// If the welcome guide has not been seen yet, only WelcomeActivity is opened; no update
		// check and no login happen on this path.
		if (!GuidePreferences.activityIsGuided(context, "guide_welcome")) {
			startActivity(WelcomeActivity.intentFor(context));
			finish();
		} else {
			/**
			 * 初始化SD卡状态
			 */
			SDCardReceiver.setSDCardStatus();
			/**
			 * 检测是否需要更新
			 */
			BaseRequest request = new UpdateRequest(context, eventHandler);
			HashMap<String, Object> params = new HashMap<String, Object>();
			request.request(params);
		}
	}

	/**
	 * 登录之前自动登录，检测是否需要跳转到登录界面
	 */
	private void readyLogin() {
		// Both times are divided by 1000 before DateUtils.dateDiffer. A stored time of 0, meaning
		// no manual login was recorded, or a difference above 2 wipes the saved username, phone,
		// usertype and IMSI. That forces the device-data branch below.
		long manualLoginTime = ConfigurationHelper.getManualLoginTime(context);
		if (manualLoginTime == 0
				|| DateUtils.dateDiffer(System.currentTimeMillis() / 1000,
						manualLoginTime / 1000) > 2) {
			ConfigurationHelper.setUsername(context, "");
			ConfigurationHelper.setPhone(context, "");
			ConfigurationHelper.setUsertype(context, 0);
			ConfigurationHelper.setLoginIMSI(context, "");
		}
		
		String username = ConfigurationHelper.getUsername(context);
		String phone = ConfigurationHelper.getPhone(context);
		String loginIMSI = ConfigurationHelper.getLoginIMSI(context);
		String phoneDeviceIMSI = PhoneDeviceInfo.getSubscriberId(context);// 获取手机SIM

		usertype = ConfigurationHelper.getUsertype(context);
		// The remembered login is used only when both the name and the phone are stored and the
		// SIM subscriber ID matches the one saved at login. A different SIM falls through to
		// GetPhoneDataRequest.
		if (!(TextUtils.isEmpty(username)) && !(TextUtils.isEmpty(phone))
				&& loginIMSI.equals(phoneDeviceIMSI)) {
			/**
			 * 自动登录
			 */
			BaseRequest request = new LoginRememberRequest(context,
					eventHandler);
			HashMap<String, Object> params = new HashMap<String, Object>();
			request.request(params);
		} else {
			/**
			 * 获取固定的自动登录凭据
			 */
			BaseRequest request = new GetPhoneDataRequest(context, eventHandler);
			// Counted here as the first attempt so the handler can cap the retries.
			requestCount++;
			HashMap<String, Object> params = new HashMap<String, Object>();
			request.request(params);
		}
	}

	/*
	 * 跳转到指定界面并关闭当前界面
	 */
	private void finishLogin(Class<?> toActivity) {
		this.toActivity = toActivity;
		isFinishLogin = true;
		startActivity(new Intent(context, toActivity));
		finish();
	}

	private int changeHostUrlNum = 0;

	private Handler eventHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {

			case BaseRequest.REQUEST_GET_PHONE_DATA:
				RequestResult requestResult = (RequestResult) msg.obj;

				// Succeeds only when the result is STATUS1 and enc_dev_info is non-empty. That
				// value is passed unchanged to LoginAutoRequest.
				if (requestResult.type == BaseRequest.STATUS1
						&& !TextUtils.isEmpty(requestResult.data.get(
								"enc_dev_info").toString())) {
					String enc_dev_info = requestResult.data.get("enc_dev_info")
							.toString();

					BaseRequest request = new LoginAutoRequest(
							LoadingActivity.this, eventHandler);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("enc_dev_info", enc_dev_info);
					request.request(params);
				} else {
					// Tracing the retries: readyLogin leaves the count at 1, and failures at
					// counts 1 through 4 each send one more request. The fifth failure sees 5 and
					// opens LoginActivity, so there are five attempts in all.
					if(requestCount<5){
						BaseRequest request = new GetPhoneDataRequest(context, eventHandler);
						HashMap<String, Object> params = new HashMap<String, Object>();
						request.request(params);
						requestCount++;
					}else{
						finishLogin(LoginActivity.class);
					}
					
				}

				break;

			case BaseRequest.REQUEST_LOGIN_AUTO:
				requestResult = (RequestResult) msg.obj;
				if (requestResult.type == BaseRequest.STATUS1) {
					/**
					 * 自动登录
					 */
					String username = requestResult.data.get("username")
							.toString();
					// This local value shadows the usertype field. The phone is stored as the
					// username. Saving the IMSI and the current time in milliseconds lets the next
					// start's readyLogin take the remembered-login path.
					int usertype = Integer.valueOf(requestResult.data.get(
							"usertype").toString());
					/**
					 * 记录登录状态
					 */
					ConfigurationHelper.setUsername(LoadingActivity.this,
							username);
					ConfigurationHelper
							.setUsertype(LoadingActivity.this, usertype);
					ConfigurationHelper.setPhone(LoadingActivity.this, username);

					ConfigurationHelper.setLoginIMSI(context,
							PhoneDeviceInfo.getSubscriberId(context));
					ConfigurationHelper.setManualLoginTime(context,
							System.currentTimeMillis());
					ConfigurationHelper.set3GSign(context, 1);
					finishLogin(NoticeActivity.class);
				} else {
					finishLogin(LoginActivity.class);
				}

				break;

			case BaseRequest.REQUEST_UPDATE:
				requestResult = (RequestResult) msg.obj;
				if (requestResult.type == BaseRequest.STATUS1) {
					/**
					 * 更新提示
					 */
					UpdateUtil.updateVersionInfo(context, requestResult);
					UpdateUtil.checkUpdate(LoadingActivity.this, uiHandler);
				} else {
					// Only the first failure switches to URL2 and resends. A failure of that retry
					// raises the count to 2 and sends nothing more.
					changeHostUrlNum++;
					if (changeHostUrlNum == 1) {
						/**
						 * 尝试更换服务器地址
						 */
						BaseRequest.hostUrl = BaseRequest.URL2;
						BaseRequest request = new UpdateRequest(context,
								eventHandler);
						HashMap<String, Object> params = new HashMap<String, Object>();
						request.request(params);
					}
				}

				// When the count is 1 and the result failed, login waits for the retry's reply.
				// Otherwise, whether the check succeeded or the retry also failed, login starts
				// only if no update is needed; when one is needed, the dialog's answer on
				// uiHandler decides.
				if (requestResult.type != BaseRequest.STATUS1 && changeHostUrlNum == 1) {
					/**
					 * 已更换服务器地址，等待重新检测更新
					 */
				} else {
					if (!MyApplication.updateInfo.isNeedUpdate) {
						readyLogin();
					}
				}
				break;

			case BaseRequest.REQUEST_LOGIN_REMEMBER:
				requestResult = (RequestResult) msg.obj;
				if (requestResult.type == BaseRequest.STATUS1) {
					/**
					 * 自动登录
					 */
					if (usertype == ConfigurationHelper.USER) {
						/*
						 * 用户登录
						 */
						finishLogin(NoticeActivity.class);
					} else if (usertype == ConfigurationHelper.MANAGER) {
						/*
						 * 模拟登陆
						 */
						finishLogin(SimulateLoginActivity.class);
					}
				} else {
					finishLogin(LoginActivity.class);
				}

				break;
			}
		}
	};

	/**
	 * Receives the user's choice from the dialog shown by UpdateUtil.checkUpdate.
	 */
	private Handler uiHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {

			/**
			 * 立即更新
			 */
			case UpdateUtil.UPDATE:
				// Starts downloading updateUrl and closes this screen, so no login is attempted.
				FileDownloaderTask f = new FileDownloaderTask(context,
						MyApplication.updateInfo.updateUrl);
				f.execute();
				finish();
				break;

			/**
			 * 强制更新
			 */
			case UpdateUtil.FORCE_UPDATE:
				f = new FileDownloaderTask(context,
						MyApplication.updateInfo.updateUrl);
				f.execute();
				finish();
				break;

			/**
			 * 稍候再说
			 */
			case UpdateUtil.UPDATE_CANCEL:
				// Putting the update off continues with the normal login flow.
				readyLogin();
				break;
			/**
			 * 根据dialog提示，不进行更新直接退出
			 */
			case UpdateUtil.FORCE_UPDATE_CANCEL:
				// Declining a forced update closes the screen without logging in.
				finish();
				break;
			}
		}
	};

}

/*
 * Runs the login screen, which offers SMS-code login or guest entry. Tapping the send button
 * stores the typed phone number and sends an SMS-code request. Tapping login sends the entered
 * code. Both requests report back through eventHandler, which reads a RequestResult from each
 * message. A successful code request starts a once-per-second countdown on uiHandler, which swaps
 * the send button for a disabled-looking counter until it reaches zero. A successful login saves
 * the user type, the subscriber id and the login time, then opens the next screen chosen by user
 * type and closes this one.
 */
package com.android.liantong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.LoginManualRequest;
import com.android.liantong.http.LoginSmsRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.PhoneDeviceInfo;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    Button btn_login;
    Button btn_get_sms;
    /**
     * Shown in place of btn_get_sms during the countdown; initView gives it no click listener, so
     * it only displays the remaining seconds.
     */
    Button btn_get_sms_after;//60秒后再点击
    Button btn_tourist_login;
    TextView tv_sms_hint;
    Context context;
    InputMethodManager imm;
    private EditText et_input_sms;
    private EditText et_login_name;
    private LoadingProgressDialog progressDialog;

    /**
     * One listener serves the login, send-code and guest buttons, branching on the clicked view's
     * id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BaseRequest request;
            switch (view.getId()) {
                //登录
                case R.id.btn_login:
                    // Both empty checks return before the progress dialog is shown, so a rejected
                    // tap leaves no dialog open.
                    if (et_login_name.getText().toString().length() <= 0) {
                        UIUtil.showMessageText(LoginActivity.this, "请先输入手机号码！");
                        return;
                    }
                    if (et_input_sms.getText().toString().length() <= 0) {
                        UIUtil.showMessageText(LoginActivity.this, "请先输入验证码！");
                        return;
                    }
                    progressDialog.show();
                    // The params carry only the SMS code; the phone number was stored in
                    // configuration when the code was requested.
                    request = new LoginManualRequest(LoginActivity.this, eventHandler);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("smscode", et_input_sms.getText().toString());
                    request.request(params);
                    break;
                //获取短信
                case R.id.btn_get_sms:
                    progressDialog.show();
                    // The hint becomes visible as soon as the request starts, before any result is
                    // known.
                    tv_sms_hint.setVisibility(View.VISIBLE);
                    request = new LoginSmsRequest(LoginActivity.this, eventHandler);
                    HashMap<String, Object> params2 = new HashMap<>();
                    params2.put("username", et_login_name.getText().toString());
                    // The username is stored before the request completes, so it stays saved even
                    // when the request fails.
                    ConfigurationHelper.setUsername(LoginActivity.this, et_login_name.getText().toString());
                    request.request(params2);
                    break;
                //游客登录
                case R.id.btn_tourist_login:
                    // Guest entry clears stored configuration, then replaces this screen rather
                    // than stacking on it.
                    ConfigurationHelper.clear(context);
                    startActivity(NoticeActivity.intentFor(context));
                    finish();
                    break;
            }
        }
    };

    public static Intent intentFor(Context context) {
        return new IntentBuilder(context, LoginActivity.class).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        initView();
        initData();
    }

    /**
     * context is assigned first because the progress dialog below is built from it.
     */
    public void initView() {
        context = this;
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_get_sms = (Button) findViewById(R.id.btn_get_sms);
        btn_get_sms_after = (Button) findViewById(R.id.btn_get_sms_after);
        btn_tourist_login = (Button) findViewById(R.id.btn_tourist_login);
        tv_sms_hint = (TextView) findViewById(R.id.tv_sms_hint);
        et_input_sms = (EditText) findViewById(R.id.et_input_sms);
        et_login_name = (EditText) findViewById(R.id.et_login_name);
        btn_login.setOnClickListener(onClickListener);
        btn_get_sms.setOnClickListener(onClickListener);
        btn_tourist_login.setOnClickListener(onClickListener);
        progressDialog = new LoadingProgressDialog(context);
        // Cancelable, so the back key can dismiss the dialog while a request is pending.
        progressDialog.setCancelable(true);
    }

    public void initData() {

    }

    /**
     * Starts at 300, but each successful code request resets it to 60 before the first tick, so
     * the countdown always runs from 60.
     */
    private int sms_num = 300;
    private static final int UPDATE_SMS_NUM = 0;
    private Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case UPDATE_SMS_NUM:
                    // Each tick decrements once; e.g. from 60 the first tick shows "59秒后再次点击", and
                    // the 60th tick reaches 0 and restores the send button without rescheduling.
                    sms_num--;
                    if (sms_num == 0) {
                        btn_get_sms.setVisibility(View.VISIBLE);
                        btn_get_sms_after.setVisibility(View.GONE);
                    } else {
                        btn_get_sms_after.setText(String.format("%d秒后再次点击", sms_num));
                        // Re-posts itself one second later, which keeps the countdown running
                        // until sms_num reaches 0.
                        uiHandler.sendEmptyMessageDelayed(UPDATE_SMS_NUM, 1 * 1000);
                    }
                    break;
            }

        }
    };


    /**
     * Receives request results; msg.obj must be a RequestResult, and type STATUS1 selects the
     * success branch.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // SMS code request result
                case BaseRequest.REQUEST_LOGIN_SMS:
                    // The dialog is cancelled before the result is inspected, so it closes on both
                    // success and failure.
                    progressDialog.cancel();
                    RequestResult requestResult = (RequestResult) msg.obj;
                    if (requestResult.type == BaseRequest.STATUS1) {
                        UIUtil.showMessageText(LoginActivity.this, "获取验证码成功");
                        sms_num = 60;
                        btn_get_sms.setVisibility(View.GONE);
                        btn_get_sms_after.setVisibility(View.VISIBLE);
                        btn_get_sms_after.setText(String.format("%d秒后再次点击", sms_num));
                        // A countdown still running from an earlier send is replaced, not doubled.
                        uiHandler.removeMessages(UPDATE_SMS_NUM);
                        uiHandler.sendEmptyMessageDelayed(UPDATE_SMS_NUM, 1 * 1000);
                    } else {
                        UIUtil.showMessageText(LoginActivity.this, requestResult.message);
                    }
                    break;
                // manual login result
                case BaseRequest.REQUEST_LOGIN_MANUAL:
                    RequestResult requestResult1 = (RequestResult) msg.obj;
                    progressDialog.cancel();
                    if (requestResult1.type == BaseRequest.STATUS1) {
                        // Requires the result data to hold "usertype" whose string form parses as
                        // an integer; a missing key or non-numeric value throws here, before
                        // anything is saved.
                        int usertype = Integer.valueOf(requestResult1.data.get("usertype").toString());
                        //保存用户信息
                        ConfigurationHelper.setUsertype(context, usertype);
                        ConfigurationHelper.setLoginIMSI(context, PhoneDeviceInfo.getSubscriberId(context));
                        ConfigurationHelper.setManualLoginTime(context, System.currentTimeMillis());
                        // For any other user type, no activity is started, yet finish still runs
                        // below.
                        if (usertype == ConfigurationHelper.USER) {
                            //真实用户
                            startActivity(NoticeActivity.intentFor(context));
                            // The phone number is saved only for the USER type, not for MANAGER.
                            ConfigurationHelper.setPhone(LoginActivity.this, et_login_name.getText().toString());
                        } else if (usertype == ConfigurationHelper.MANAGER) {
                            //模拟用户
                            startActivity(SimulateLoginActivity.intentFor(context));
                        }
                        finish();
                    } else {
                        UIUtil.showMessageText(LoginActivity.this, requestResult1.message);

                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes every tracked activity from newest to oldest, skipping entries
        // whose referent is gone. Returning true keeps the default back handling from also
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i).get();
                if (activity != null) {
                    activity.finish();
                }
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the handler no longer touches this screen's buttons
        // after it is destroyed.
        uiHandler.removeMessages(UPDATE_SMS_NUM);
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press on an area no view consumes hides the soft keyboard of the focused field.
        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly in place.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

}

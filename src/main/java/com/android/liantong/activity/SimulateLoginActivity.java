/*
 * Takes a phone number and logs in as that number. The button's listener rejects an empty field,
 * stores the number with ConfigurationHelper.setPhone, sends a LoginSimRequest and shows a
 * progress dialog. eventHandler receives REQUEST_LOGIN_SIM and hides the dialog. On success it
 * opens NoticeActivity and closes this screen; otherwise it shows the server's message.
 */
package com.android.liantong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.LoginSimRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.HashMap;

/**
 * Extends Activity rather than BaseActivity, and its reply handler has no session-timeout or
 * re-login branch; every failure is shown only as a message.
 */
public class SimulateLoginActivity extends Activity {
    Context context;
    EditText et_phone;
    TextView tv_declare;
    private LoadingProgressDialog progressDialog;
    Button btn_simulate_login;

    public static Intent intentFor(Context context) {
        return new IntentBuilder(context, SimulateLoginActivity.class).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_simulate_login);

        initView();
        initData();
    }

    public void initView() {
        context = this;

        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_declare = (TextView) findViewById(R.id.tv_declare);
        btn_simulate_login = (Button) findViewById(R.id.btn_simulate_login);

        btn_simulate_login.setOnClickListener(mainOnClickListener);

        this.progressDialog = new LoadingProgressDialog(this.context);
        this.progressDialog.setCancelable(true);
    }

    public void initData() {
        
    }

    private View.OnClickListener mainOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only an empty field is rejected; any other text, spaces included, is stored and sent
            // as it is.
            if (TextUtils.isEmpty(et_phone.getText().toString())) {
                UIUtil.showMessageText(context, "模拟手机号码不能空");
            } else {
                // The number is stored before the request, so it stays saved even if the login
                // fails.
                ConfigurationHelper.setPhone(context, et_phone.getText().toString());
                BaseRequest request = new LoginSimRequest(context, eventHandler);
                HashMap<String, Object> param = new HashMap<String, Object>();
                request.request(param);
                progressDialog.show();
            }
        }
    };

    // 主线程ui消息处理
    private Handler eventHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs first, then this switch; only REQUEST_LOGIN_SIM is
            // handled and other codes are ignored.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case BaseRequest.REQUEST_LOGIN_SIM: {// 模拟登陆
                    progressDialog.cancel();
                    RequestResult myRequestResult = (RequestResult) msg.obj;
                    if (myRequestResult.type == BaseRequest.STATUS1) {
                        startActivity(NoticeActivity.intentFor(context));
                        // finish removes this screen, so pressing back from NoticeActivity does
                        // not return here.
                        finish();
                    } else {
                        UIUtil.showMessageText(SimulateLoginActivity.this, myRequestResult.message);
                    }
                }
                    break;
            }
        }
    };

}

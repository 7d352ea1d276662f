/*
 * Shows the account and app details screen: on start it fills in the version label and, for
 * signed-in users, fetches the phone's account details once per process into a static cache. All
 * clicks go through one listener, which opens confirm dialogs, the feedback screen or an update
 * check. Confirmed actions are posted to uiHandler, which clears the cache, logs out or starts an
 * update download. Server replies for account details, logout and update checks arrive on
 * eventHandler. It cancels the shared progress dialog first, then updates the screen, the stored
 * login settings or the update prompt.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.liantong.data.MyApplication;
import com.android.liantong.dialog.CommonDialog;
import com.android.liantong.function.FileDownloaderTask;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.LoginOutRequest;
import com.android.liantong.http.PhoneDetailRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.http.UpdateRequest;
import com.android.liantong.model.PhoneDetail;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.GuidePreferences;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.Paths;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.utils.UpdateUtil;
import com.android.liantong.utils.Utils;
import com.android.liantong.view.LoadingProgressDialog;

import java.io.File;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {

    Button btnMenu;
    Button btnBack;
    TextView tvTitle;

    View mobileNum;
    View customerName;
    View productName;
    TextView tv_phone;
    TextView tv_customer;
    TextView tv_product;

    TextView tv_version;
    TextView tv_version_name;
    View clearCache;
    View feedBack;
    View versionNum;
    View setting_update;
    View layout_bottom;
    private LoadingProgressDialog progressDialog;

    /**
     * Message codes for uiHandler. They share a switch with UpdateUtil's codes there, so they must
     * differ from those or the switch would not compile.
     */
    private static final int CLEAR = 1;
    private static final int EXIT = 2;
    /**
     * Static, so the fetched details outlive this activity and are shared by every instance in the
     * process. initData asks the server only while this is null, and logout resets it so the next
     * user's details are fetched.
     */
    private static PhoneDetail phoneDetail = null;
    /**
     * Set to this in initView; every dialog, request and preference call below uses it.
     */
    Context context;

    public static Intent intentFor(Context context) {
        return new IntentBuilder(context, SettingActivity.class).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        // initView must run first, because initData uses the views, context and progressDialog
        // that it assigns.
        initView();
        initData();
    }

    public void initView() {
        context = this;

        btnMenu = (Button) findViewById(R.id.menuBtn);
        btnBack = (Button) findViewById(R.id.backBtn);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mobileNum = (View) findViewById(R.id.setting_mobile_num);
        customerName = (View) findViewById(R.id.setting_customer_name);
        productName = (View) findViewById(R.id.setting_product_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_customer = (TextView) findViewById(R.id.tv_customer);
        tv_product = (TextView) findViewById(R.id.tv_product);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version_name = (TextView) findViewById(R.id.tv_version_name);
        clearCache = (View) findViewById(R.id.setting_clear_cache);
        feedBack = (View) findViewById(R.id.setting_feed_back);
        versionNum = (View) findViewById(R.id.setting_version_num);
        setting_update = (View) findViewById(R.id.setting_update);
        layout_bottom = (View) findViewById(R.id.layout_bottom);

        tvTitle.setText("关于");
        btnMenu.setVisibility(View.GONE);

        btnBack.setOnClickListener(ButtonOnClick);
        mobileNum.setOnClickListener(ButtonOnClick);
        customerName.setOnClickListener(ButtonOnClick);
        productName.setOnClickListener(ButtonOnClick);
        clearCache.setOnClickListener(ButtonOnClick);
        feedBack.setOnClickListener(ButtonOnClick);
        versionNum.setOnClickListener(ButtonOnClick);
        setting_update.setOnClickListener(ButtonOnClick);
        layout_bottom.setOnClickListener(ButtonOnClick);

        // One dialog is shared by all requests on this screen and each eventHandler branch cancels
        // it; being cancelable lets the user dismiss it if a reply is slow.
        this.progressDialog = new LoadingProgressDialog(this.context);
        this.progressDialog.setCancelable(true);
    }

    public void initData() {
        tv_version.setText(String.format("版本号：%s", Utils.getAppVersionName(context)));
        // Details cached from an earlier visit are shown at once. Otherwise the stored user type
        // decides, and a type not listed leaves the three detail rows unfilled.
        if (phoneDetail == null) {
            int usertype = ConfigurationHelper.getUsertype(context);
            switch (usertype) {
                case ConfigurationHelper.VISITOR:
                    // Visitors get no details request; only the guide resource is set.
                    setGuideResId("guide_customer_service", R.drawable.guide_customer_service);
                    break;
                case ConfigurationHelper.USER:
                case ConfigurationHelper.MANAGER:
                    // The dialog stays up until eventHandler handles REQUEST_PHONE_DETAIL, which
                    // fills the rows through setData on success.
                    progressDialog.show();
                    new PhoneDetailRequest(this.context, eventHandler).request(null);
                    // 功能点统计
                    new FunctionTask(context).execute("009001");
                    break;
            }
        } else {
            setData();
        }
        // Reads update info already held in MyApplication; nothing is requested here, so the label
        // reflects whatever an earlier check stored.
        if (MyApplication.updateInfo.isNeedUpdate) {
            // 发现新版本
            tv_version_name.setText(MyApplication.updateInfo.newVersionName);
            tv_version_name.setVisibility(View.VISIBLE);
        } else {
            tv_version_name.setVisibility(View.GONE);
        }
    }

    /**
     * Requires phoneDetail to be non-null. It is called only from the cached branch of initData
     * and after a successful details reply.
     */
    public void setData() {
        tv_phone.setText(String.format("手机号码：%s", phoneDetail.phone));
        tv_customer.setText(String.format("用户名称：%s", phoneDetail.CUST_NAME));
        tv_product.setText(String.format("产品名称：%s", phoneDetail.PRODUCT_NAME));
    }

    // 点击事件监听
    View.OnClickListener ButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                // The dialog's confirm action only posts EXIT, so the logout work runs on
                // uiHandler rather than inside the dialog callback.
                case R.id.layout_bottom:
                    // 注销
                    CommonDialog
                            .AlertDialog(
                                    context,
                                    "提示",
                                    "确认注销吗？",
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            uiHandler.sendEmptyMessage(EXIT);
                                        }
                                    }, null).show();
                    break;
                // Confirming posts CLEAR; files are deleted on uiHandler's turn, after the dialog
                // callback returns.
                case R.id.setting_clear_cache:
                    CommonDialog.AlertDialog(context, "温馨提示", "确认清除缓存吗？", new Runnable() {

                        @Override
                        public void run() {
                            uiHandler.sendEmptyMessage(CLEAR);
                        }
                    }, null).show();
                    break;
                case R.id.setting_feed_back:
                    // 功能点统计
                    new FunctionTask(context).execute("009003");

                    startActivity(FeedbackActivity.intentFor(context));
                    break;
                case R.id.setting_update:
                    // Compares the installed version code with the one last stored in
                    // MyApplication.updateInfo, both parsed as doubles. For example, installed 12
                    // and stored "13" gives 13.0 > 12.0, so the known update is offered straight
                    // away without a request.
                    String oldVersionCode = String.valueOf(Utils.getAppVersionCode(context));
                    String newVersionCode = MyApplication.updateInfo.newVersionCode;
                    // A missing code ends the click with no feedback and no request.
                    if (TextUtils.isEmpty(oldVersionCode) || TextUtils.isEmpty(newVersionCode)) {
                        break;
                    }
                    if (Double.valueOf(newVersionCode) > Double.valueOf(oldVersionCode)) {// 判断是否需要更新
                        // uiHandler is handed over so that the UPDATE, FORCE_UPDATE and
                        // FORCE_UPDATE_CANCEL cases it handles can act on this screen.
                        UpdateUtil.checkUpdate(context, uiHandler);
                    } else {
                        // No newer version is known yet, so the server is asked. The reply comes
                        // back on eventHandler as REQUEST_UPDATE, which repeats this comparison.
                        progressDialog.show();
                        BaseRequest request = new UpdateRequest(context, eventHandler);
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        request.request(params);
                    }
                    break;
            }
        }

    };

    // 主线程ui消息处理
    private Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(final Message msg) {
            // super.dispatchMessage runs first, so a message's own callback or handleMessage still
            // happens before the switch acts on what.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case CLEAR:// 清空缓存
                    clearData();
                    UIUtil.showMessageText(context, "清除成功");
                    break;
                case EXIT: // 退出登录
                    // Cleared before the user-type branch, so the next visit fetches details
                    // afresh whichever path is taken.
                    phoneDetail = null;
                    int usertype = ConfigurationHelper.getUsertype(context);
                    // Visitors and managers go to LoginActivity at once with no server call. Users
                    // go through LoginOutRequest and wait for REQUEST_LOGOUT on eventHandler.
                    switch (usertype) {
                        case ConfigurationHelper.VISITOR:
                        case ConfigurationHelper.MANAGER:
                            startActivity(LoginActivity.intentFor(context));
                            closeAllActivities();
                            break;
                        case ConfigurationHelper.USER:
                            // 显示进度条
                            progressDialog.show();
                            // 界面请求
                            BaseRequest request = new LoginOutRequest(context, eventHandler);
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            request.request(params);
                            // 功能点统计
                            new FunctionTask(context).execute("009004");
                            break;
                    }
                    break;
                // Starts downloading MyApplication.updateInfo.updateUrl; the user stays on this
                // screen.
                case UpdateUtil.UPDATE: {// 下载
                    FileDownloaderTask f = new FileDownloaderTask(context,
                            MyApplication.updateInfo.updateUrl);
                    f.execute();
                }
                    break;
                case UpdateUtil.FORCE_UPDATE: {// 下载

                    FileDownloaderTask f = new FileDownloaderTask(context,
                            MyApplication.updateInfo.updateUrl);
                    f.execute();

                    // Unlike UPDATE, a forced update also closes all activities right after
                    // starting the download.
                    closeAllActivities();
                }
                    break;
                case UpdateUtil.FORCE_UPDATE_CANCEL: {
                    // Declining a forced update closes all activities too, without downloading.
                    closeAllActivities();
                }
                    break;
            }
        }
    };

    Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseRequest.REQUEST_LOGOUT: {// 登出
                    // Cancelled before the result is read, so the dialog goes away on every
                    // outcome, errors included.
                    progressDialog.cancel();
                    RequestResult myRequestResult = (RequestResult) msg.obj;
                    // Set on every logout reply, whether or not the logout succeeded.
                    setGuideResId("guide_settings", R.drawable.guide_settings);
                    if (myRequestResult.type == BaseRequest.STATUS1) {
                        // On success the stored login is wiped: text fields become empty, and user
                        // type and manual login time become 0. Only then does the screen go back
                        // to LoginActivity.
                        ConfigurationHelper.setUsername(context, "");
                        ConfigurationHelper.setPhone(context, "");
                        ConfigurationHelper.setUsertype(context, 0);
                        ConfigurationHelper.setLoginIMSI(context, "");
                        ConfigurationHelper.setManualLoginTime(context, 0);
                        startActivity(LoginActivity.intentFor(context));
                        closeAllActivities();
                    } else if (!isSessionTimeout(myRequestResult.type)) {
                        UIUtil.showMessageText(context, myRequestResult.message);
                    }
                    else {
                        loginAgain(myRequestResult.request);
                    }
                }
                    break;
                case BaseRequest.REQUEST_PHONE_DETAIL: {// 获取用户详情
                    progressDialog.cancel();
                    RequestResult myRequestResult = (RequestResult) msg.obj;
                    if (myRequestResult.type == BaseRequest.STATUS1) {
                        // Fills the static cache, so later visits skip the request until logout
                        // clears it.
                        phoneDetail = (PhoneDetail) myRequestResult.data.get("phoneDetail");
                        setData();
                    } else if (!isSessionTimeout(myRequestResult.type)) {
                        UIUtil.showMessageText(context, myRequestResult.message);
                    }
                    else {
                        loginAgain(myRequestResult.request);
                    }
                }
                    break;
                case BaseRequest.REQUEST_UPDATE: {// 更新
                    progressDialog.cancel();
                    RequestResult myRequestResult = (RequestResult) msg.obj;
                    if (myRequestResult.type == BaseRequest.STATUS1) {
                        // Only a successful reply updates the stored version info. On failure the
                        // comparison below still runs on what was stored before.
                        UpdateUtil.updateVersionInfo(context, myRequestResult);
                    }

                    String oldVersionCode = String.valueOf(Utils.getAppVersionCode(context));
                    String newVersionCode = MyApplication.updateInfo.newVersionCode;
                    if (TextUtils.isEmpty(oldVersionCode) || TextUtils.isEmpty(newVersionCode)) {
                        break;
                    }
                    if (Double.valueOf(newVersionCode) > Double.valueOf(oldVersionCode)) {// 判断是否需要更新
                        UpdateUtil.checkUpdate(context, uiHandler);
                    } else {
                        // The installed version is not older than the stored one, so the user is
                        // told the app is current; the empty Runnable makes confirming do nothing
                        // further.
                        CommonDialog.ConfirmDialog(context, false, "提示", "当前已经是最新版本",
                                new Runnable() {

                                    @Override
                                    public void run() {

                                    }
                                }).show();
                    }
                }
                    break;
            }
        }
    };

    // 清除缓存
    private void clearData() {
        File fileCache = new File(Paths.CacheDirectoryOption());
        // mkdirs makes sure the directory exists before listFiles; the null check still covers a
        // listing that fails.
        fileCache.mkdirs();
        File[] files = fileCache.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct entries are removed; File.delete does not remove a non-empty
                // subdirectory, so one would stay.
                file.delete();
            }
        }
        // Also resets the guide preferences, so clearing the cache covers more than files.
        GuidePreferences.clear(this);
    }
}

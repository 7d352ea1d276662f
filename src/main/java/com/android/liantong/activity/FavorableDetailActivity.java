/*
 * Shows one promotion's details and lets the user join it. initData reads "id" and "type" from the
 * launching intent and sends a detail request. The reply arrives on eventHandler, which stores the
 * result in favorable, fills the views and decides whether the join button shows. The join paths
 * (confirm dialog, phone dialog, SMS screen, recharge screen) each end by posting FAVORABLE_ORDER
 * to uiHandler. uiHandler sends the order request, whose reply returns to eventHandler. Most click
 * and result handlers read favorable, so they depend on the detail reply having arrived first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.liantong.dialog.CommonDialog;
import com.android.liantong.function.FavorableFunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.FavorableOrderRequest;
import com.android.liantong.http.PersonDetailRequest;
import com.android.liantong.http.PublicListDetailRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.image.core.BaseImageDownloader;
import com.android.liantong.image.core.FavorableDetailDownloader;
import com.android.liantong.model.Favorable;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.HashMap;

/**
 * Screen state is split between view references found once in initView and the favorable model set
 * by eventHandler when a detail reply succeeds.
 */
public class FavorableDetailActivity extends BaseActivity {
    private TextView tv_title;
    private Button btn_back;
    private Button btn_home;
    /**
     * Set to this activity in initView; listeners, handlers, dialogs and requests all use it in
     * place of the activity reference.
     */
    Context context;

    private ImageView iv_pic;
    private Button btn_join;
    private TextView tv_favorable_intro;
    private TextView tv_favorable_url;
    private TextView tv_favorable_time;
    private TextView tv_favorable_title;
    private TextView tv_favorable_note;
    private TextView tv_favorable_detail;
    private TextView tv_find_office;
    private TextView tv_find_store;

    private LinearLayout layout_favorable_url;
    private LinearLayout layout_buttom;
    private LinearLayout layout_location;
    private LinearLayout layout_favorable_time;
    private LinearLayout layout_favorable_intro;

    /**
     * Null until a detail request succeeds; replaced on each successful detail reply and read by
     * the click listeners, uiHandler and onActivityResult.
     */
    Favorable favorable;

    private LoadingProgressDialog progressDialog;


    /**
     * Message code for uiHandler, not a request code. It shares the value 1 with
     * FAVORABLE_SMS_REQUEST, but the two are compared in different places.
     */
    private static final int FAVORABLE_ORDER = 1;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int FAVORABLE_SMS_REQUEST = 1;
    public static final int FAVORABLE_RECHARGE_REQUEST =2;

    /**
     * Result codes expected back from the SMS and recharge screens. onActivityResult acts on
     * SUCCESS for both, and on FAILURE only for SMS; any other code, CANCEL included, does
     * nothing.
     */
    public static final int FAVORABLE_RESULT_SUCCESS = 100;
    public static final int FAVORABLE_RESULT_FAILURE = 101;
    public static final int FAVORABLE_RESULT_CANCEL = 102;

    /**
     * Copied from the intent extra "type", defaulting to 0. Only 2 and 3 start a detail request in
     * initData and enable the join logic in btnOnClickListener.
     */
    public int type = 0;

    /**
     * Shared by the office link, the store link and the URL text. It switches on the clicked
     * view's id and passes the matching part of favorable to the next screen.
     */
    private View.OnClickListener textOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_find_office:
                    Intent intent = new Intent();
                    intent.setClass(context, LocationServerActivity.class);
                    intent.putExtra("type", LocationServerActivity.YOU_HUI_YING_YE_TING);
                    // The office list goes under "offices" and the store list under "stores"; the
                    // location screen gets only the list for the link tapped.
                    intent.putExtra("offices", favorable.offices);
                    startActivity(intent);
                    break;
                case R.id.tv_find_store:
                    intent = new Intent();
                    intent.setClass(context, LocationServerActivity.class);
                    intent.putExtra("type", LocationServerActivity.YOU_HUI_DIAN_PU);
                    intent.putExtra("stores", favorable.stores);
                    startActivity(intent);
                    break;
                case R.id.tv_favorable_url:
                    // Opens the promotion URL in the web view with the AD flag, using the
                    // promotion title as the page title.
                    intent = new IntentBuilder(context, WebViewManagerActivity.class).build().putExtra("flag", WebViewManagerActivity.AD);
                    intent.putExtra("url", favorable.url);
                    intent.putExtra("title", favorable.title);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Attached to the home button; it opens the main screen without finishing this one.
     */
    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(MainActivity.intentFor(context));
        }
    };

    /**
     * The intent carries no extras, so callers add "id" and "type". Without "type" it falls back
     * to 0 and initData sends no request.
     */
    public static Intent intentFor(Context context) {

        return new IntentBuilder(context, FavorableDetailActivity.class).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData shows progressDialog and passes context, both
        // set there.
        initView();
        initData();
    }

    public void initView() {
        // Assigned before anything else in initView, because the dialog built below and every
        // listener use this field.
        context = this;
        setContentView(R.layout.layout_favorable_detail);

        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_home = (Button) findViewById(R.id.btn_home);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        layout_favorable_url = (LinearLayout) findViewById(R.id.layout_favorable_url);
        layout_location = (LinearLayout) findViewById(R.id.layout_location);
        layout_favorable_time = (LinearLayout) findViewById(R.id.layout_favorable_time);
        layout_favorable_intro = (LinearLayout) findViewById(R.id.layout_favorable_intro);
        layout_buttom = (LinearLayout) findViewById(R.id.layout_buttom);

        tv_favorable_note = (TextView) findViewById(R.id.tv_favorable_note);
        tv_favorable_detail = (TextView) findViewById(R.id.tv_favorable_detail);
        tv_favorable_intro = (TextView) findViewById(R.id.tv_favorable_intro);
        tv_favorable_time = (TextView) findViewById(R.id.tv_favorable_time);
        tv_favorable_title = (TextView) findViewById(R.id.tv_favorable_title);
        tv_favorable_url = (TextView) findViewById(R.id.tv_favorable_url);
        btn_join = (Button) findViewById(R.id.btn_join);

        tv_find_office = (TextView) findViewById(R.id.tv_find_office);
        tv_find_store = (TextView) findViewById(R.id.tv_find_store);

        // btnOnClickListener is declared further down, but as a field initializer it already
        // exists when onCreate runs.
        btn_join.setOnClickListener(btnOnClickListener);
        tv_find_office.setOnClickListener(textOnClickListener);
        tv_find_store.setOnClickListener(textOnClickListener);
        btn_home.setOnClickListener(menuOnClickListener);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_favorable_url.setOnClickListener(textOnClickListener);

        tv_title.setText("活动详情");
        // The dialog stays up from the request until eventHandler cancels it. Being cancelable,
        // the user can dismiss it early while the request still completes.
        progressDialog = new LoadingProgressDialog(context);
        progressDialog.setCancelable(true);
        // Gives the image a 2:1 box sized from the screen width. For a width of 1080, h = 1080 * 1
        // / 2 = 540.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = w * 1 / 2;
        iv_pic.setLayoutParams(new LinearLayout.LayoutParams(w, h));
    }

    public void initData() {
        type = getIntent().getIntExtra("type", 0);

        String id = getIntent().getStringExtra("id");
        // Shown for every type, but only types 2 and 3 start a request whose reply cancels it.
        progressDialog.show();
        BaseRequest favorableDetailRequest = null;

        HashMap<String, Object> params = new HashMap<>();

        // Type 2 uses the public-list detail request and sends the stored phone. Type 3 uses the
        // personal detail request and sends the type instead. Both replies come back on
        // eventHandler.
        switch (type) {
            case 2:
                // Runs for type 2 only, at the same time as the detail request, with fixed
                // arguments plus the promotion id.
                new FavorableFunctionTask(context).execute("004001", "1", id);
                favorableDetailRequest = new PublicListDetailRequest(context, eventHandler);
                params.put("id", id);
                params.put("phone", ConfigurationHelper.getPhone(context));
                favorableDetailRequest.request(params);
                break;
            case 3:
                favorableDetailRequest = new PersonDetailRequest(context, eventHandler);
                params.put("id", id);
                params.put("type", type);
                favorableDetailRequest.request(params);
                break;
        }

    }

    /**
     * Handles the join button. Visitors get a dialog that asks for a phone number. Logged-in users
     * go down a path chosen by favorable.activityType, and values other than "1", "2", "3" and
     * "99" do nothing.
     */
    View.OnClickListener btnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_join:
                    // Read on each click, so a change of login state since the screen opened is
                    // picked up.
                    int usertype = ConfigurationHelper.getUsertype(context);
                    switch (type) {
                        case 2:
                        case 3:
                            if (usertype == ConfigurationHelper.VISITOR) {
                                // Handed to the phone-number dialog. Its run(String) posts the
                                // order for the number passed in.
                                FavorableOrderRunnable runnable = new FavorableOrderRunnable();

                                CommonDialog.dialog(context, "我要参加", "手机号码",
                                        "", 2, runnable).show();

                            } else {

                                /**普通优惠**/
                                if (favorable.activityType.equals("1")) {
                                    // Plain promotion: after confirmation, the order uses the
                                    // logged-in user's stored phone and carries no detailId.
                                    CommonDialog.AlertDialog(context, "我要参加", "确定参加？",
                                            new Runnable()

                                            {

                                                @Override
                                                public void run() {

                                                    Message msg = new Message();
                                                    msg.what = FAVORABLE_ORDER;
                                                    Bundle data = new Bundle();
                                                    data.putString("phone",
                                                            ConfigurationHelper.getPhone(context));
                                                    msg.setData(data);
                                                    uiHandler.sendMessage(msg);

                                                }
                                            }, null)
                                            .show();

                                } else if(favorable.activityType.equals("2")){
                                    /*短信优惠*/
                                    Intent intent=new Intent();
                                    intent.setClass(context,FavorableSmsActivity.class);
                                    intent.putExtra("title",favorable.title);
                                    intent.putExtra("smsLists",favorable.smsList);
                                    // The SMS screen returns FAVORABLE_RESULT_SUCCESS or FAILURE,
                                    // and possibly a "detailId" extra, to onActivityResult.
                                    startActivityForResult(intent, FAVORABLE_SMS_REQUEST);
                                }else if (favorable.activityType.equals("3")||favorable.activityType.equals("99")){
                                    /**话费充值**/
                                    Intent intent=new Intent();
                                    intent.setClass(context,FavorableRechargeActivity.class);
                                    intent.putExtra("title",favorable.title);
                                    intent.putExtra("billLists",favorable.billList);
                                    // Activity types "3" and "99" share the recharge screen. Only
                                    // its success result leads to an order.
                                    startActivityForResult(intent, FAVORABLE_RECHARGE_REQUEST);
                                }

                            }
                            break;
                    }

                    break;
            }
        }
    };

    /**
     * The no-argument run is empty, so posting an order needs the run(String) overload called with
     * a phone number.
     */
    public class FavorableOrderRunnable implements Runnable {

        public void run(String phone) {
            // Builds the same FAVORABLE_ORDER message as the confirm dialog, with the phone in the
            // data bundle.
            Message msg = new Message();
            msg.what = FAVORABLE_ORDER;
            Bundle data = new Bundle();
            data.putString("phone", phone);
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }

        @Override
        public void run() {
        }
    }

    /**
     * Gathers every join path into one place. Each FAVORABLE_ORDER message becomes one order
     * request whose reply goes to eventHandler.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            HashMap<String, Object> params = new HashMap<>();
            BaseRequest favorableOrderRequest = null;
            Bundle data;
            switch (msg.what) {
                case FAVORABLE_ORDER:

                    // Shown again here; eventHandler cancels it when the order reply arrives.
                    progressDialog.show();
                    favorableOrderRequest = new FavorableOrderRequest(context, eventHandler);
                    data = msg.getData();

                    String phone = data.getString("phone");
                    // Present only when the SMS screen returned one; otherwise the key is left out
                    // of the request entirely.
                    String detailId=data.getString("detailId");

                    params.put("phone", phone);
                    // Id and type come from the loaded promotion, not from the intent, so
                    // favorable must already be set.
                    params.put("id", favorable.id);
                    params.put("type", favorable.type);
                    if(detailId!=null){
                        params.put("detailId",detailId);
                    }

                    favorableOrderRequest.request(params);

                    break;
            }
        }
    };

    /**
     * Gets the replies of every request on this screen. msg.what is the request code and msg.obj
     * the RequestResult.
     */
    private Handler eventHandler = new Handler() {

        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);

            final RequestResult requestResult;
            switch (msg.what) {
                case BaseRequest.REQUEST_PUBLIC_DETAIL:

                    requestResult = (RequestResult) msg.obj;
                    progressDialog.cancel();
                    // STATUS1 means success. Any other status either shows the server message or,
                    // on a session timeout, hands the original request to loginAgain.
                    if (requestResult.type == BaseRequest.STATUS1) {

                        favorable = (Favorable) requestResult.data.get("favorable");
                        tv_favorable_intro.setText(favorable.content);
                        tv_favorable_note.setText(favorable.note);
                        tv_favorable_detail.setText(favorable.detail);
                        tv_favorable_time.setText(favorable.time);
                        tv_favorable_title.setText(favorable.title);

                        // Hides the link row when there is no URL; the text is still set, but
                        // stays hidden.
                        if (TextUtils.isEmpty(favorable.url)) {
                            layout_favorable_url.setVisibility(View.GONE);
                        }

                        tv_favorable_url.setText(favorable.url);

                        // order "1" means joining is offered, and ordered "1" means the user
                        // already joined. Example: order "1" with ordered "0" shows an enabled
                        // "我要参加". The setEnabled(true) above is always overwritten below.
                        if (favorable.order.equals("1")) {
                            btn_join.setEnabled(true);
                            String ordered = favorable.ordered;
                            btn_join.setText(ordered.equals("1") ? "已经参与" : "我要参加");

                            boolean isEnable = false;
                            if (ordered.equals("1")) {
                                isEnable = false;
                            } else {
                                isEnable = true;
                            }

                            btn_join.setEnabled(isEnable);
                            layout_buttom.setVisibility(View.VISIBLE);
                            btn_join.setVisibility(View.VISIBLE);

                        } else {
                            // Otherwise the whole bottom bar is hidden, so the label and disabled
                            // state are not visible.
                            btn_join.setText("目前不能参与");
                            btn_join.setEnabled(false);
                            layout_buttom.setVisibility(View.GONE);
                            btn_join.setVisibility(View.GONE);
                        }

                        // Each location link shows only if its list has entries, and the row
                        // holding them shows if either does. An empty list leaves its link in its
                        // layout state.
                        if (favorable.stores.size() != 0) {
                            tv_find_store.setVisibility(View.VISIBLE);
                        }
                        if (favorable.offices.size() != 0) {
                            tv_find_office.setVisibility(View.VISIBLE);
                        }
                        if (favorable.stores.size() != 0 || favorable.offices.size() != 0) {
                            layout_location.setVisibility(View.VISIBLE);
                        }
                        // SMS-type promotions hide the time and intro rows. The personal detail
                        // branch below has no such check.
                        if(favorable.activityType.equals("2")){
                            layout_favorable_time.setVisibility(View.GONE);
                            layout_favorable_intro.setVisibility(View.GONE);
                        }


                        if (!TextUtils.isEmpty(favorable.picUrl)) {

                            // The tag passed is the anonymous handler's class name, since this
                            // refers to the handler here. The image loads only when picUrl is
                            // non-empty.
                            BaseImageDownloader downloader = new FavorableDetailDownloader(context,
                                    this.getClass().getName(), favorable.picUrl, iv_pic);
                            downloader.request();
                        }
                    } else if (!isSessionTimeout(requestResult.type)) {
                        UIUtil.showMessageText(context, requestResult.message);
                    } else {
                        loginAgain(requestResult.request);
                    }

                    break;
                // Fills the screen the same way as the public detail branch, except that the time
                // and intro rows are never hidden.
                case BaseRequest.REQUEST_PERSON_DETAIL:
                    requestResult = (RequestResult) msg.obj;
                    progressDialog.cancel();
                    if (requestResult.type == BaseRequest.STATUS1) {
                        favorable = (Favorable) requestResult.data.get("favorable");
                        tv_favorable_intro.setText(favorable.content);
                        tv_favorable_note.setText(favorable.note);
                        tv_favorable_detail.setText(favorable.detail);
                        tv_favorable_time.setText(favorable.time);
                        tv_favorable_title.setText(favorable.title);
                        if (TextUtils.isEmpty(favorable.url)) {
                            layout_favorable_url.setVisibility(View.GONE);

                        }
                        tv_favorable_url.setText(favorable.url);

                        if (favorable.order.equals("1")) {
                            btn_join.setEnabled(true);
                            String ordered = favorable.ordered;
                            btn_join.setText(ordered.equals("1") ? "已经参与" : "我要参加");

                            boolean isEnable = false;
                            if (ordered.equals("1")) {
                                isEnable = false;
                            } else {
                                isEnable = true;
                            }

                            btn_join.setEnabled(isEnable);
                            layout_buttom.setVisibility(View.VISIBLE);
                            btn_join.setVisibility(View.VISIBLE);

                        } else {
                            btn_join.setText("目前不能参与");
                            layout_buttom.setVisibility(View.GONE);
                            btn_join.setVisibility(View.GONE);
                            btn_join.setEnabled(false);

                        }

                        if (favorable.stores.size() != 0) {
                            tv_find_store.setVisibility(View.VISIBLE);
                        }
                        if (favorable.offices.size() != 0) {
                            tv_find_office.setVisibility(View.VISIBLE);
                        }
                        if (favorable.stores.size() != 0 || favorable.offices.size() != 0) {
                            layout_location.setVisibility(View.VISIBLE);
                        }

                        if (!TextUtils.isEmpty(favorable.picUrl)) {

                            BaseImageDownloader downloader = new FavorableDetailDownloader(context,
                                    this.getClass().getName(), favorable.picUrl, iv_pic);
                            downloader.request();
                        }
                    } else if (!isSessionTimeout(requestResult.type)) {
                        UIUtil.showMessageText(context, requestResult.message);
                    } else {
                        loginAgain(requestResult.request);
                    }
                    break;
                // On success the button switches to the joined state and a success toast appears.
                // If a URL exists, the web view is also opened.
                case BaseRequest.REQUEST_FAVORABLE_ORDER:
                    requestResult = (RequestResult) msg.obj;
                    progressDialog.cancel();
                    if (requestResult.type == BaseRequest.STATUS1) {
                        btn_join.setText("已经参与");
                        btn_join.setEnabled(false);
                        if (!TextUtils.isEmpty(favorable.url)) {
                            Intent in = new IntentBuilder(context, WebViewManagerActivity.class).build()
                                    .putExtra("flag", WebViewManagerActivity.AD);
                            in.putExtra("url", favorable.url);
                            in.putExtra("title", favorable.title);
                            startActivity(in);
                        }
                        UIUtil.showMessageText(context, "参与成功");

                    } else if (!isSessionTimeout(requestResult.type)) {
                        // Failure shows a fixed message instead of the server's; a session timeout
                        // still goes to loginAgain.
                        UIUtil.showMessageText(context, "参与优惠失败");
                    } else {
                        loginAgain(requestResult.request);
                    }

                    break;
            }
        }
    };

    /**
     * Turns child-screen results into order messages. For SMS it also shows a result dialog using
     * text from favorable.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case FAVORABLE_SMS_REQUEST:
                switch (resultCode){
                    case FAVORABLE_RESULT_SUCCESS:
                        Message msg = new Message();
                        msg.what = FAVORABLE_ORDER;
                        Bundle bun = new Bundle();
                        bun.putString("phone", ConfigurationHelper.getPhone(context));
                        // Forwards the detailId only if the SMS screen returned one, so uiHandler
                        // includes it in the order request.
                        if(data.getStringExtra("detailId")!=null)
                            bun.putString("detailId",data.getStringExtra("detailId"));
                        msg.setData(bun);
                        uiHandler.sendMessage(msg);

                        // Shown right away, before the queued order request runs or replies, so
                        // its text comes from favorable.dialogMsg and not from the order result.
                        CommonDialog.ConfirmDialog(context, true, "参与活动结果",
                                favorable.dialogMsg, null)
                                .show();
                        break;
                    case FAVORABLE_RESULT_FAILURE:
                        // On SMS failure no order is sent; only the failure text from favorable is
                        // shown.
                        CommonDialog.ConfirmDialog(context, true, "参与活动结果",
                                favorable.dialogMsg_error, null)
                                .show();
                        break;
                }
                break;
            case FAVORABLE_RECHARGE_REQUEST:
                switch (resultCode){
                    // Recharge success posts the order with the stored phone and no detailId, and
                    // shows no result dialog here.
                    case FAVORABLE_RESULT_SUCCESS:
                        Message msg=new Message();
                        msg.what = FAVORABLE_ORDER;
                        msg.obj=ConfigurationHelper.getPhone(context);
                        // uiHandler reads the phone from the message data
                        Bundle bun = new Bundle();
                        bun.putString("phone", ConfigurationHelper.getPhone(context));
                        msg.setData(bun);
                        uiHandler.sendMessage(msg);
                        break;
                }

                break;
        }
    }



}

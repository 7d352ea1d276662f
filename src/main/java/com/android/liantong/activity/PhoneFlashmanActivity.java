/*
 * Shows the child course types of one parent type as a grid and passes keyword searches on to the
 * courseware list. initData reads the parent id and title from the intent and sends a
 * CourseWareTypeListRequest. eventHandler sorts the returned types with MyApplication.ctComparator
 * and hands them to FlashmanAdapter. The search button does not filter this grid; it opens
 * PhoneExpertActivity with the typed keyword and this screen's parent id and name, and that screen
 * runs the search.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.liantong.adapter.FlashmanAdapter;
import com.android.liantong.data.MyApplication;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.CourseWareTypeListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.CoursewareType;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PhoneFlashmanActivity extends BaseActivity {
    Context context;
    InputMethodManager imm;

    private EditText et_search;
    private ImageView iv_search;
    private ImageView iv_search_clear;
    private Button btn_search;

    private TextView tv_title;
    private Button btn_back;
    private Button btn_home;

    private GridView gv_flashman;
    private FlashmanAdapter flashmanAdapter;

    private LoadingProgressDialog progressDialog;

    /**
     * Parent type id from the intent. It is sent with the type-list request and passed on to
     * PhoneExpertActivity by the search button.
     */
    private String parentCourseTypeId;

    public static Intent intentFor(Context context){
        return new IntentBuilder(context,PhoneFlashmanActivity.class).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_phone_flashman);

        // initView must come first, because initData uses tv_title and progressDialog, which are
        // created there.
        initView();
        initData();
    }

    public void initView(){
        context		    = this;
        imm 		    = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        tv_title 	    = (TextView) findViewById(R.id.tv_title);
        btn_back 	    = (Button) findViewById(R.id.btn_back);
        btn_home 	    = (Button) findViewById(R.id.btn_home);

        gv_flashman     = (GridView) findViewById(R.id.gv_flashman);

        et_search       = (EditText) findViewById(R.id.et_search);
        iv_search       = (ImageView) findViewById(R.id.iv_search);
        iv_search_clear = (ImageView) findViewById(R.id.iv_search_clear);
        btn_search      = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(searchOnClickListener);

        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_search_clear.setOnClickListener(clearOnClickListener);
        btn_home.setOnClickListener(menuOnClickListener);

        flashmanAdapter = new FlashmanAdapter(context);
        gv_flashman.setAdapter(flashmanAdapter);
        gv_flashman.setOnItemClickListener(coursewareOnItemClickListener);

        progressDialog = new LoadingProgressDialog(context);
        progressDialog.setCancelable(true);
    }

    public void initData(){
        parentCourseTypeId = getIntent().getStringExtra("parentCourseTypeId");

        String name = getIntent().getStringExtra("name");
        tv_title.setText(name);

        // eventHandler cancels this dialog whether the request succeeds or fails.
        progressDialog.show();
        CourseWareTypeListRequest request = new CourseWareTypeListRequest(context, eventHandler);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // This asks for the types under parentCourseTypeId, unlike PhoneRootActivity, which sends
        // no parent id.
        params.put("parentCourseTypeId", parentCourseTypeId);
        request.request(params);
    }

    private OnClickListener clearOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            et_search.setText("");
        }
    };

    private OnClickListener searchOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The typed text goes to PhoneExpertActivity as searchWord, or "" for an empty box.
            // That screen's initData sends it as the keyword of its first page request.
            Intent intent = new IntentBuilder(context,PhoneExpertActivity.class).build();
            intent.putExtra("searchWord", et_search.getText().toString());
            intent.putExtra("parentCourseTypeId", parentCourseTypeId);

            // The name is re-read from this screen's intent so the list screen shows the same
            // title.
            String name = getIntent().getStringExtra("name");
            intent.putExtra("name", name);

            context.startActivity(intent);
        }
    };

    private OnClickListener menuOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(MainActivity.intentFor(context));
        }
    };

    AdapterView.OnItemClickListener coursewareOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

        }
    };

    /**
     * Only type-list replies are handled; other message codes are ignored.
     */
    private Handler eventHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case BaseRequest.REQUEST_COURSE_WARE_TYPE_LIST:
                    RequestResult requestResult = (RequestResult) msg.obj;
                    progressDialog.cancel();
                    if (requestResult.type == BaseRequest.STATUS1) {
                        ArrayList<CoursewareType> coursewareTypes = (ArrayList<CoursewareType>) requestResult.data.get("coursewareType");
                        // Sorts the reply list in place before display, so the grid order follows
                        // ctComparator rather than reply order.
                        Collections.sort(coursewareTypes, MyApplication.ctComparator);
                        flashmanAdapter.update(coursewareTypes);
                    } else {
                        // On an expired session the original request is passed to loginAgain.
                        // Other failures show the server message and leave the grid as it was.
                        if (isSessionTimeout(requestResult.type)) {
                            loginAgain(requestResult.request);
                        } else {
                            UIUtil.showMessageText(context, requestResult.message);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard when a touch reaches the activity without being consumed by a
        // view, such as a tap on empty space.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Lists the coursewares of one course type a page at a time, optionally filtered by a keyword. The
 * type id, title and starting keyword come from the launching intent. initData sends the first
 * CoursewareListRequest, the search button restarts at page 1 with a new keyword, and the footer
 * button asks for the next page. Every reply goes through eventHandler, which appends the page to
 * coursewares, refreshes the adapter and shows the footer only while fewer items are loaded than
 * the server's datatotal. pageNum and searchWord are shared by all three request paths and the
 * handler, and tapping a row opens its detail page in WebViewManagerActivity.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liantong.adapter.PhoneExpertAdapter;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.CoursewareListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.Courseware;
import com.android.liantong.model.CoursewareType;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;
import com.android.liantong.view.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneExpertActivity extends BaseActivity {
    Context context;
    InputMethodManager imm;

    private EditText et_search;
    private ImageView iv_search;
    private ImageView iv_search_clear;
    private Button btn_search;

    private TextView tv_title;
    private Button btn_back;
    private Button btn_home;
    private Button btn_more;
    private View layout_footer;

    private TabLayout tab_layout_type;
    private ListView lv_courseware;

    private PhoneExpertAdapter phoneExpertAdapter;

    private LoadingProgressDialog progressDialog;

    /**
     * Course type whose coursewares are listed; it is read once from the intent and sent with
     * every request.
     */
    private String parentCourseTypeId;

    /**
     * Keyword of the most recently sent request, which eventHandler compares each reply against.
     * initData replaces the "" start value with the intent extra, which is null when the launcher
     * passed none.
     */
    private String searchWord = "";

    /**
     * 1-based number of the last page requested. The footer button raises it, a new search resets
     * it, and a failed further page lowers it again.
     */
    private int pageNum = 1;

    /**
     * All coursewares loaded so far for the current keyword, across pages; its size is what
     * eventHandler compares with datatotal.
     */
    ArrayList<Courseware> coursewares = new ArrayList<Courseware>();

    private ArrayList<CoursewareType> coursewareTypes = new ArrayList<CoursewareType>();

    public static Intent intentFor(Context context){
        return new IntentBuilder(context,PhoneExpertActivity.class).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_phone_expert);

        // initView must run first, because initData writes to tv_title and et_search and shows
        // progressDialog, all of which are created there.
        initView();
        initData();
    }

    public void initView(){
        context		= this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_home = (Button) findViewById(R.id.btn_home);

        tab_layout_type = (TabLayout) findViewById(R.id.tab_layout_type);
        lv_courseware = (ListView) findViewById(R.id.lv_courseware);

        et_search = (EditText) findViewById(R.id.et_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search_clear = (ImageView) findViewById(R.id.iv_search_clear);
        btn_search = (Button) findViewById(R.id.btn_search);

        // The footer holding the more button starts hidden and is shown by eventHandler only while
        // more items remain. It is added before setAdapter, the order ListView on older Android
        // releases requires for footers.
        layout_footer = getLayoutInflater().inflate(R.layout.footer_show_more, null);
        layout_footer.setVisibility(View.GONE);
        lv_courseware.addFooterView(layout_footer);
        btn_more = (Button) layout_footer.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(footOnClickListener);

        btn_back.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_search_clear.setOnClickListener(clearOnClickListener);
        btn_home.setOnClickListener(menuOnClickListener);

        btn_search.setOnClickListener(searchOnClickListener);

        phoneExpertAdapter = new PhoneExpertAdapter(context);
        lv_courseware.setAdapter(phoneExpertAdapter);
        lv_courseware.setOnItemClickListener(coursewareOnItemClickListener);

        LayoutInflater mInflater = LayoutInflater.from(this.context);
        View mView = mInflater.inflate(R.layout.layout_empty_view,null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mView.setVisibility(View.GONE);
        ((ViewGroup)lv_courseware.getParent()).addView(mView);//为了可以对emptyView进行操作，把EmptyView加到ListView的父容器里,如果有需求改变Emptyview的位置，只需改变ListView的父容器的布局属性。但必须是容器布局(RelativeLayout,LinearLayout,FrameLayout
        lv_courseware.setEmptyView(mView);

        // This fixed default title is replaced by the name extra in initData right after.
        tv_title.setText("达人必知");

        // One dialog is shared by every request; eventHandler cancels it when a reply for the
        // current keyword arrives.
        progressDialog = new LoadingProgressDialog(context);
        progressDialog.setCancelable(true);
    }

    public void initData(){
        parentCourseTypeId = getIntent().getStringExtra("parentCourseTypeId");

        String name = getIntent().getStringExtra("name");
        tv_title.setText(name);

        // When no searchWord extra is given this is null, and setText(null) leaves the box empty.
        // The first search tap then sends a request even with empty text, because "" differs from
        // null.
        searchWord = getIntent().getStringExtra("searchWord");
        et_search.setText(searchWord);

        // Requests the first page for the intent's type and keyword, with the same params the
        // search and more buttons send and pageNum still at 1.
        progressDialog.show();
        CoursewareListRequest request = new CoursewareListRequest(context, eventHandler);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("coursewareTypeId", parentCourseTypeId);
        params.put("keyword", searchWord);
        params.put("pagenum", pageNum);
        params.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
        params.put("terminalOS", "Android");
        request.request(params);
    }

    private OnClickListener clearOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            et_search.setText("");
        }
    };

    private OnClickListener menuOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(MainActivity.intentFor(context));
        }
    };

    private OnClickListener searchOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping search again with an unchanged keyword sends nothing; a changed keyword
            // restarts paging.
            if(!et_search.getText().toString().equals(searchWord)){
                // Clearing first makes the new keyword's first page replace the old results,
                // rather than being appended to them, when the reply arrives.
                coursewares.clear();
                pageNum = 1;
                // searchWord is updated before sending so that eventHandler accepts this reply and
                // drops any still-pending reply for the previous keyword.
                searchWord = et_search.getText().toString();

                progressDialog.show();
                CoursewareListRequest request = new CoursewareListRequest(context, eventHandler);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("coursewareTypeId", parentCourseTypeId);
                params.put("keyword", searchWord);
                params.put("pagenum", pageNum);
                params.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
                params.put("terminalOS", "Android");
                request.request(params);
            }
        }
    };

    AdapterView.OnItemClickListener coursewareOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            Courseware courseware = (Courseware) phoneExpertAdapter.getItem(position);

            // Opens the chosen courseware in WebViewManagerActivity, passing the COURSEWARE flag
            // and the item's detailUrl and title as extras.
            Intent intent = new IntentBuilder(context,WebViewManagerActivity.class).build().putExtra("flag", WebViewManagerActivity.COURSEWARE);
            intent.putExtra("url", courseware.detailUrl);
            intent.putExtra("title", courseware.title);
            context.startActivity(intent);
        }
    };

    private OnClickListener footOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hiding the footer before sending stops it being tapped again for the same page while
            // this request is pending. eventHandler shows it again if more items remain or the
            // request fails.
            layout_footer.setVisibility(View.GONE);
            // Example: with page 2 loaded, a tap asks for page 3; if that request fails,
            // eventHandler puts pageNum back to 2.
            pageNum++;

            progressDialog.show();
            CoursewareListRequest request = new CoursewareListRequest(context, eventHandler);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("coursewareTypeId", parentCourseTypeId);
            params.put("keyword", searchWord);
            params.put("pagenum", pageNum);
            params.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
            params.put("terminalOS", "Android");
            request.request(params);
        }
    };

    /**
     * Handles every CoursewareListRequest reply; any other message code falls through without
     * effect.
     */
    private Handler eventHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case BaseRequest.REQUEST_COURSE_WARE_LIST:
                    RequestResult requestResult = (RequestResult) msg.obj;
                    // A reply for an earlier keyword is dropped; the current keyword's reply follows.
                    if (!TextUtils.equals(searchWord, (String) requestResult.request.requestParam.get("keyword"))) {
                        break;
                    }
                    // The dialog is cancelled only after the keyword check, so it stays up for the
                    // pending reply when an older one is dropped.
                    progressDialog.cancel();
                    if (requestResult.type == BaseRequest.STATUS1) {
                        ArrayList<Courseware> newCoursewares = (ArrayList<Courseware>) requestResult.data.get("courseware");
                        // Each accepted page is appended to the earlier ones, and the whole list
                        // is handed to the adapter.
                        coursewares.addAll(newCoursewares);
                        phoneExpertAdapter.update(coursewares);

                        int datatotal = Integer.valueOf(requestResult.data.get("datatotal").toString());
                        // Example: with 10 items per page and datatotal 25, the footer stays shown
                        // at 10 and 20 loaded items and is hidden at 25 after page 3.
                        if(coursewares.size() >= datatotal){
                            layout_footer.setVisibility(View.GONE);
                        }else{
                            layout_footer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An expired session hands the original request to loginAgain instead of
                        // showing an error, and pageNum is left as it was.
                        if (isSessionTimeout(requestResult.type)) {
                            loginAgain(requestResult.request);
                        } else {
                            UIUtil.showMessageText(context, requestResult.message);
                            // A failed "more" request leaves its page to be asked for again.
                            if (pageNum > 1) {
                                pageNum--;
                                layout_footer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so a tap on empty
        // space hides the soft keyboard opened for et_search.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}

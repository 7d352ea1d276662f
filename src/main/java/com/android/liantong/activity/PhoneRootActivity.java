/*
 * Top-level menu screen: fetches the root course types and shows the first two as image buttons.
 * initData sends a CourseWareTypeListRequest with no parameters and starts a FunctionTask. On
 * success, eventHandler tags iv_parent1 and iv_parent2 with the first and second CoursewareType
 * and starts a download of each one's imgUrl into its view. A tap reads the tag back and routes by
 * flagCourse: "1" opens PhoneFlashmanActivity and "2" opens PhoneExpertActivity, each given the
 * type's id and name. The tags set in the handler are the only link between the reply and the
 * click listener.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.CourseWareTypeListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.image.core.BaseImageDownloader;
import com.android.liantong.image.core.PhoneRootDownloader;
import com.android.liantong.model.CoursewareType;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneRootActivity extends BaseActivity {
    Context context;

    private TextView tv_title;
    private Button btn_back;
    private Button btn_home;
    private ImageView iv_parent1;
    private ImageView iv_parent2;

    private LoadingProgressDialog progressDialog;

    /**
     * Replaced by the reply's list in eventHandler. The click path reads each type from its view's
     * tag, not from this list.
     */
    private ArrayList<CoursewareType> coursewareTypes = new ArrayList<CoursewareType>();

    public static Intent intentFor(Context context){
        return new IntentBuilder(context,PhoneRootActivity.class).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_phone_root);

        initView();
        initData();
    }

    public void initView(){
        context		= this;
        tv_title 	= (TextView) findViewById(R.id.tv_title);
        btn_back 	= (Button) findViewById(R.id.btn_back);
        btn_home 	= (Button) findViewById(R.id.btn_home);
        iv_parent1  = (ImageView) findViewById(R.id.iv_parent1);
        iv_parent2  = (ImageView) findViewById(R.id.iv_parent2);

        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_home.setVisibility(View.GONE);

        // Both images share one listener, which tells them apart only by the CoursewareType each
        // carries as its tag.
        iv_parent1.setOnClickListener(btnOnClickListener);
        iv_parent2.setOnClickListener(btnOnClickListener);
        progressDialog = new LoadingProgressDialog(context);
        progressDialog.setCancelable(true);
    }

    public void initData(){
        tv_title.setText("手机宝典");

        progressDialog.show();
        // An empty parameter map with no parentCourseTypeId, unlike the requests made by the two
        // sub-screens.
        CourseWareTypeListRequest request = new CourseWareTypeListRequest(this, eventHandler);
        HashMap<String, Object> params = new HashMap<String, Object>();
        request.request(params);

        // Runs alongside the type request with one fixed code argument; nothing in this screen
        // reads its result.
        FunctionTask functionTask = new FunctionTask(context);
        functionTask.execute(new String[]{"005001"});

    }



    private OnClickListener btnOnClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_parent1:
                case R.id.iv_parent2:
                    // eventHandler sets this tag after a successful reply, at the same moment it
                    // makes the view visible.
                    CoursewareType coursewareType = (CoursewareType) v.getTag();

                    // flagCourse picks the next screen: "1" leads to the grid of sub-types and "2"
                    // straight to the courseware list. Any other value leaves the tap without
                    // effect.
                    if(coursewareType.flagCourse.equals("1")){
                        Intent intent = new IntentBuilder(context,PhoneFlashmanActivity.class).build();
                        // Both target screens read parentCourseTypeId and name from their intent
                        // in initData.
                        intent.putExtra("parentCourseTypeId", coursewareType.id);
                        intent.putExtra("name", coursewareType.name);
                        context.startActivity(intent);
                    }else if(coursewareType.flagCourse.equals("2")){
                        Intent intent = new IntentBuilder(context,PhoneExpertActivity.class).build();
                        intent.putExtra("parentCourseTypeId", coursewareType.id);
                        intent.putExtra("name", coursewareType.name);
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    };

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
                        coursewareTypes = (ArrayList<CoursewareType>) requestResult.data.get("coursewareType");

                        // Every returned type is visited, but only indices 0 and 1 have a view.
                        // With three types the third is never shown; with one type only iv_parent1
                        // is set up.
                        for (int i = 0; i < coursewareTypes.size(); i++) {
                            CoursewareType ct = coursewareTypes.get(i);

                            if (i == 0) {
                                iv_parent1.setVisibility(View.VISIBLE);
                                iv_parent1.setTag(coursewareTypes.get(0));
                                // Inside the Handler, this refers to the anonymous Handler, so the
                                // name passed is that handler's class name. The downloader is
                                // given imgUrl and the target view, and request() starts it.
                                BaseImageDownloader imageDownloader = new PhoneRootDownloader(context,this.getClass().getName(),
                                    ct.imgUrl, iv_parent1);
                                imageDownloader.request();
                            }
                            if (i == 1) {
                                iv_parent2.setVisibility(View.VISIBLE);
                                iv_parent2.setTag(coursewareTypes.get(1));
                                BaseImageDownloader imageDownloader = new PhoneRootDownloader(context,this.getClass().getName(),
                                        ct.imgUrl, iv_parent2);
                                imageDownloader.request();
                            }
                        }
                    } else {
                        // On an expired session the original request is passed to loginAgain.
                        // Other failures show the server message and leave both images as they
                        // were.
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
}

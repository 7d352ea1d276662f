/*
 * Shows the user's notices grouped under section headers. initData shows the progress dialog,
 * sends a NoticeRequest and starts a FunctionTask with a fixed code, without waiting for either.
 * When the reply arrives, eventHandler splits the notices into four groups in a fixed order, puts
 * a NoticeTitle header before each group that is not empty, and gives the mixed list to the
 * adapter. The bottom bar returns to the main screen and closes this one.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.liantong.adapter.NoticeAdapter;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.NoticeRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.Notice;
import com.android.liantong.model.NoticeTitle;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeActivity extends BaseActivity {
	
	private ListView lv_notice;
	private NoticeAdapter noticeAdapter;
	private View layout_bottom;//首页按钮菜单栏
	Context context;
	private LoadingProgressDialog progressDialog;	
	
	/**
	 * activity跳转，外部调用
	 * @param context
	 * @return
	 */
	public static Intent intentFor(Context context) {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is added to the intent that IntentBuilder builds.
        return new IntentBuilder(context, NoticeActivity.class).withFlag(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                .build();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notice);
        initView();
        initData();
	}

	public void initView() {
		context = this;
        layout_bottom = findViewById(R.id.layout_notice_bottom);
        // The whole bottom bar layout acts as a single button.
        layout_bottom.setOnClickListener(mainOnClickListener);
		lv_notice = (ListView)findViewById(R.id.lv_notice);
		noticeAdapter = new NoticeAdapter(this);
		lv_notice.setAdapter(noticeAdapter);
		
		progressDialog = new LoadingProgressDialog(context);
        progressDialog.setCancelable(true);
	}
	
	/**
	 * 跳转至首页
	 */
	private View.OnClickListener mainOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starting the main screen and then finishing keeps this screen off the back stack.
            startActivity(MainActivity.intentFor(context));
            NoticeActivity.this.finish();
        }
    };


	public void initData() {
		progressDialog.show();
		BaseRequest request = new NoticeRequest(this, eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Both paging values are sent as the string "0", not as ints.
		params.put("pagenum", "0");
		params.put("pagesize", "0");
		request.request(params);
		
		// The task runs alongside the request and does not depend on its reply.
		FunctionTask task = new FunctionTask(context);
		task.execute(new String[]{"009000"});
	}
	
	public void refreshFeed() {  
        Toast.makeText(context, "刷新", 3000).show();
        // The delayed message goes through eventHandler.dispatchMessage, whose switch acts only on
        // REQUEST_NOTICE.
        Message msg = new Message();
        msg.what = 4;
        eventHandler.sendMessageDelayed(msg, 2000);  
    }  
	
	/*
	 * 界面的消息接收处理
	 */
	private Handler eventHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case BaseRequest.REQUEST_NOTICE://公告列表
				RequestResult requestResult = (RequestResult) msg.obj;
				// The dialog closes on success and on failure alike.
				progressDialog.cancel();
				if (requestResult.type == BaseRequest.STATUS1) {
					ArrayList<Notice> notices = (ArrayList<Notice>) requestResult.data.get("notice");
					//数据分类转换
					ArrayList<Object> infos = new ArrayList<Object>();
					ArrayList<Object> temp = new ArrayList<Object>();
					// The groups are always added in this order. For example, two PUBLIC_FAVORABLE
					// notices and one AD notice give [header 全网优惠, notice, notice, header 公告,
					// notice].
					temp = getDataByType(notices, Notice.UN_EXCHANGE, "未兑换的优惠");
					// An empty group gets no header, so no section appears without rows.
					if(temp.size() != 0)
					{
						infos.add(new NoticeTitle("未兑换的优惠"));
						infos.addAll(temp);
					}
					
					temp = getDataByType(notices, Notice.PERSON_FAVORABLE, "专属优惠");
					if(temp.size() != 0)
					{
						infos.add(new NoticeTitle("专属优惠"));
						infos.addAll(temp);
					}
					
					temp = getDataByType(notices, Notice.PUBLIC_FAVORABLE, "全网优惠");
					if(temp.size() != 0)
					{
						infos.add(new NoticeTitle("全网优惠"));
						infos.addAll(temp);
					}
					
					temp = getDataByType(notices, Notice.AD, "公告");
					if(temp.size() != 0)
					{
						infos.add(new NoticeTitle("公告"));
						infos.addAll(temp);
					}
					
					noticeAdapter.update(infos);
				} else {
					if(!isSessionTimeout(requestResult.type))//判断session过期
					{
						UIUtil.showMessageText(NoticeActivity.this, requestResult.message);	
					}else
					{
						//session过期重新登录
						loginAgain(requestResult.request);
					}
				}
				break;
			}
		}

		
	};
	
	/**
	 * 公告分类
	 * @param notices
	 * @param type
	 * @param noticeTitle
	 */
	private ArrayList<Object> getDataByType(ArrayList<Notice> notices, int type, String noticeTitle)
	{	
		ArrayList<Object> result = new ArrayList<Object>();
		// Each call scans the whole list, so server order is kept within a group. A notice whose
		// type matches none of the four constants appears in no group.
		for(int i = 0; i < notices.size(); i++)
		{
			if(notices.get(i).type == type)
				result.add(notices.get(i));
		}		
		return result;			
	}

}

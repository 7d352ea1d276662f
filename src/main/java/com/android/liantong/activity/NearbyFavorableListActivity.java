/*
 * Shows a list of favorable offers for one id passed in the launching intent. onCreate builds the
 * views first, then initData shows the progress dialog and sends one BusinessFavorableListRequest
 * whose reply comes back through eventHandler. The handler closes the dialog and either appends
 * the returned offers to the adapter's list, shows the error text, or logs in again when the
 * session has expired. Tapping a row opens a detail screen chosen by that offer's own type.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liantong.adapter.FavorableAdapter;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.BusinessFavorableListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.Favorable;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class NearbyFavorableListActivity extends BaseActivity {
	
	Context context; 
	private ListView lv_favorable;
	private FavorableAdapter favorableAdapter;
	private TextView tv_title;//标题栏
	private Button btn_back;//后退
	private Button btn_more;//更多
	private String id;//商家Id || 营业厅ID
	private int type;//0-营业厅周边优惠 2-商家优惠列表
	ArrayList<Favorable> favorables = new ArrayList<Favorable>();
	private View layout_footer;
	private int pageNum = 1;//页码
	private LoadingProgressDialog progressDialog;
	
	/**
	 * activity跳转，外部调用
	 * @param context
	 * @return
	 */
	public static Intent intentFor(Context context) {
        // The built intent carries no "type" or "id" extra, so unless the caller adds them,
        // initData falls back to type 0 with a null id.
        return new IntentBuilder(context, NearbyFavorableListActivity.class)
                .build();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there depends on
        // it.
        this.setContentView(R.layout.layout_nearby_favorable_list);
        initView();
        initData();
    }

	public void initView() {
		// context is set first because the empty view, the dialog and the item click listener all
		// use it.
		context = this;		
        tv_title = (TextView)findViewById(R.id.tv_title);
        btn_back = (Button)findViewById(R.id.backBtn);
        btn_back.setOnClickListener(backClickListener);
        tv_title.setText("商家优惠列表");
        lv_favorable = (ListView)findViewById(R.id.lv_favorable);
        favorableAdapter = new FavorableAdapter(this);
        lv_favorable.setAdapter(favorableAdapter);
        lv_favorable.setOnItemClickListener(mOnItemClickListener);
        
        //空数据设置
        View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null);
		// The empty view starts hidden and is added to the list's parent, because setEmptyView
		// only toggles its visibility and does not attach it to the screen; the ListView shows it
		// while the adapter has no rows.
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		emptyView.setVisibility(View.GONE);
		((ViewGroup)lv_favorable.getParent()).addView(emptyView);
		lv_favorable.setEmptyView(emptyView);
		
        // The dialog is created here and shown in initData, so initView has to run before
        // initData.
        progressDialog = new LoadingProgressDialog(context);
        progressDialog.setCancelable(true);	
	}

	public void initData() {
		progressDialog.show();
		// A missing "type" extra reads as 0, the office case.
		type = getIntent().getIntExtra("type", 0);
		id = getIntent().getStringExtra("id");
		BaseRequest request = new BusinessFavorableListRequest(this,
				eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		switch(type)
		{
		case 0://0-营业厅周边优惠
			params.put("officeId", id);
			break;
		case 2://2-商家优惠列表
			params.put("storeId", id);
			break;
			// Any other type sends the request with an empty params map.
			default:
				break;
		}
		request.request(params);
		
	}
	
	protected View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NearbyFavorableListActivity.this.finish();
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        	Favorable favorable = (Favorable) favorableAdapter.getItem(position);
        	// Types 2 and 3 share FavorableDetailActivity, type 4 opens the exchange screen, and
        	// other types ignore the tap; either screen receives the offer's own type and id.
        	switch (favorable.type) {
			case 2:
			case 3:
				Intent intent = new Intent();				
				intent.setClass(context, FavorableDetailActivity.class);
				intent.putExtra("type", favorable.type);
				intent.putExtra("id", favorable.id);
				startActivity(intent);
				break;
			case 4://兑换
				Intent intent1 = new Intent();				
				intent1.setClass(context, ExchangeDetailActivity.class);
				intent1.putExtra("type", favorable.type);
				intent1.putExtra("id", favorable.id);
				startActivity(intent1);
				break;
				default:
					break;		
			}
        	
        }
    };
    
    private Handler eventHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage runs first, so any handleMessage or posted callback still runs
			// before this switch.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case BaseRequest.REQUEST_BUSINESS_FAVORABLE_LIST://商家内优惠列表
				RequestResult requestResult = (RequestResult) msg.obj;
				// The dialog is cancelled before the status is checked, so it closes on both
				// success and failure.
				progressDialog.cancel();
				if (requestResult.type == BaseRequest.STATUS1) {
					ArrayList<Favorable> newFavorables = (ArrayList<Favorable>) requestResult.data.get("favorable");
					// Offers are appended and this list is never cleared, so a second reply would
					// add its rows after the first.
					favorables.addAll(newFavorables);
					favorableAdapter.update(favorables);
				} else {
					if(!isSessionTimeout(requestResult.type))//判断session过期
					{
						UIUtil.showMessageText(context, requestResult.message);
					}else
					{
						//session过期重新登录
						loginAgain(requestResult.request);
					}
				}
				break;
				default:
					break;
			}
		}

	};

}

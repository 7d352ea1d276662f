/*
 * Shows courseware rows filtered by a category tab and a keyword, with a "more" footer that loads
 * the next page. initData first requests the categories. When that reply arrives, the handler
 * fills the tabs and selects tab 0 itself, which sends the first page request. All listeners share
 * the accumulated rows, pageNum, searchWord, typePosition and coursewareTypes. Selecting a tab or
 * entering a new keyword clears the rows and resets the page to 1, while the footer advances the
 * page. Every list request carries the current keyword, replies for any other keyword are dropped,
 * and the footer is shown only while more rows remain on the server.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.CourseWareTypeListRequest;
import com.android.liantong.http.CoursewareListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.Courseware;
import com.android.liantong.model.CoursewareType;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;
import com.android.liantong.view.TabIndicator;
import com.android.liantong.view.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class OldPhoneExpertActivity extends BaseActivity {
	private ListView lv_courseware;
	private PhoneExpertAdapter courseWareAdapter;
	
	private TabLayout tab_layout_type;
	private Button btn_back;
	private Button btn_home;
	private TextView tv_title;
	private Button btn_search;
	private ImageView iv_search;
	private ImageView iv_search_clear;
	private EditText et_search;
	/**
	 * Holds the keyword last entered. Every list request sends it, and list replies are matched
	 * against it.
	 */
	private String searchWord = "";
	
	private Button btn_more;
	private View layout_footer;
	
	/**
	 * The page most recently requested. It is rolled back when a later page fails.
	 */
	private int pageNum = 1;//页码
	/**
	 * Rows from all pages loaded so far. The adapter receives this whole list after each reply.
	 */
	ArrayList<Courseware> coursewares = new ArrayList<Courseware>();
	/**
	 * Stays empty until the category reply replaces it with the server's list.
	 */
	private ArrayList<CoursewareType> coursewareTypes = new ArrayList<CoursewareType>();
	private LoadingProgressDialog progressDialog;
	InputMethodManager imm;
	/**
	 * Index into coursewareTypes of the selected tab. It stays 0 until a tab is chosen.
	 */
	private int typePosition;
	Context context;
	
	public static Intent intentFor(Context context) {
        return new IntentBuilder(context, OldPhoneExpertActivity.class)
                .build();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_phone_expert);
        initView();
        initData();
    }
	
    public void initView() {	
		context = this;
        // Kept for onTouchEvent, which hides the keyboard.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        tv_title = (TextView)findViewById(R.id.tv_title);
        btn_back = (Button)findViewById(R.id.btn_back);        
        btn_home = (Button)findViewById(R.id.btn_home);        
        tab_layout_type = (TabLayout)findViewById(R.id.tab_layout_type);
        lv_courseware = (ListView)findViewById(R.id.lv_courseware);
        et_search = (EditText)findViewById(R.id.et_search);
        iv_search = (ImageView)findViewById(R.id.iv_search);
        iv_search_clear = (ImageView)findViewById(R.id.iv_search_clear);
        btn_search = (Button)findViewById(R.id.btn_search);
        
        // The footer is attached before setAdapter is called, because older Android versions allow
        // footers only before an adapter is set. It starts hidden until a reply reports that more
        // rows remain.
        layout_footer = getLayoutInflater().inflate(R.layout.footer_show_more, null);
		layout_footer.setVisibility(View.GONE);
		lv_courseware.addFooterView(layout_footer);
		btn_more = (Button)layout_footer.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(footOnClickListener);
        
        btn_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				OldPhoneExpertActivity.this.finish();				
			}
		});
        btn_home.setOnClickListener(menuOnClickListener);        
        btn_search.setOnClickListener(searchOnClickListener);
        courseWareAdapter = new PhoneExpertAdapter(context);
        lv_courseware.setAdapter(courseWareAdapter);
        lv_courseware.setOnItemClickListener(coursewareOnItemClickListener);
        
        //空数据设置
        View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		emptyView.setVisibility(View.GONE);
		((ViewGroup)lv_courseware.getParent()).addView(emptyView);
		lv_courseware.setEmptyView(emptyView);
        
        tv_title.setText("达人必知");
        // Created here so that initData, which runs next, can show it.
        progressDialog = new LoadingProgressDialog(context);
        progressDialog.setCancelable(true);
	}
	
	public void initData() {		
		// The dialog stays up through the category reply and the first page request. Only a list
		// reply or a failure closes it.
		progressDialog.show();
		BaseRequest request = new CourseWareTypeListRequest(this, eventHandler);		
		HashMap<String, Object> params = new HashMap<String, Object>();		
		request.request(params);
		
		FunctionTask task = new FunctionTask(context);
		task.execute(new String[]{"005001"});
	}
	
	/**
	 * 跳转到菜单
	 */
	private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Unlike the back button, this leaves the activity open.
        	startActivity(MainActivity.intentFor(context));
        }
    };
    
    private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// A click with the same text as the last search does nothing, so repeated taps send no
        	// duplicate requests.
        	if(!searchWord.equals(et_search.getText().toString()))
        	{
        		coursewares.clear();//新搜索从第一页开始，清空旧数据
        		pageNum = 1;
        		searchWord = et_search.getText().toString();//输入的搜索关键字
        		// Before any category has loaded, the word waits for the first tab's request.
        		if (coursewareTypes.isEmpty()) {
        			return;
        		}
            	progressDialog.show();
            	// Searches within the selected category, starting from page 1.
            	String coursewareTypeId = coursewareTypes.get(typePosition).id;
            	BaseRequest request = new CoursewareListRequest(context, eventHandler);
            	HashMap<String, Object> params = new HashMap<String, Object>();
            	params.put("coursewareTypeId", coursewareTypeId);
            	params.put("keyword", searchWord);//模糊查询，关键字
            	params.put("pagenum", pageNum);
            	// The page size comes from configuration, and the same value is used for every
            	// page.
            	params.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
            	params.put("terminalOS", "Android");
            	request.request(params);
        	}           
        }
    };
    
    AdapterView.OnItemClickListener coursewareOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        	Courseware courseware = (Courseware)courseWareAdapter.getItem(position);
        	Intent intent = new Intent();
        	intent.setClass(context, PhoneBaseDetailActivity.class);
        	// The whole Courseware object is passed as an extra, not just an id.
        	intent.putExtra("courseware", courseware);
        	startActivity(intent);
        }
    };
    
    /**
     * 点击更多
     */
    private View.OnClickListener footOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The footer is hidden at once so that it cannot send a second request before this one
        	// answers. The handler shows it again when needed.
        	layout_footer.setVisibility(View.GONE);
        	String coursewareTypeId = coursewareTypes.get(typePosition).id;
        	// The page is advanced before sending. For example, with page 1 loaded, a tap requests
        	// page 2, and if that fails the handler sets pageNum back to 1.
        	pageNum++;        	
        	progressDialog.show();
        	BaseRequest request = new CoursewareListRequest(context, eventHandler);
        	HashMap<String, Object> params = new HashMap<String, Object>();
        	params.put("coursewareTypeId", coursewareTypeId);
        	params.put("keyword", searchWord);//模糊查询，关键字
        	params.put("pagenum", pageNum);
        	params.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
        	params.put("terminalOS", "Android");
        	request.request(params);
        }
    };
    
    /**
	 * 类别选项卡点击回调实现
	 */
	TabIndicator.OnTabSelectedListener typeOnTabSelectedListener = new TabIndicator.OnTabSelectedListener() {		
		@Override
		public void onTabSelected(int position, String text) {
			// Switching tabs keeps searchWord, so the current keyword also filters the new
			// category.
			coursewares.clear();//清空数据
			typePosition = position;
			pageNum = 1;
			// Tab positions match list indexes because the tab labels are built from
			// coursewareTypes in the same order.
			String coursewareTypeId = coursewareTypes.get(position).id;	
			progressDialog.show();
			BaseRequest request = new CoursewareListRequest(context, eventHandler);
			HashMap<String, Object> params = new HashMap<String, Object>();
        	params.put("coursewareTypeId", coursewareTypeId);
        	params.put("keyword", searchWord);//模糊查询，关键字
        	params.put("pagenum", pageNum);
        	params.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
        	params.put("terminalOS", "Android");
        	request.request(params);			
		}
	};
    
    /*
	 * 界面的消息接收处理
	 */
	private Handler eventHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case BaseRequest.REQUEST_COURSE_WARE_TYPE_LIST://课件分类列表
				RequestResult requestResult = (RequestResult) msg.obj;
				if (requestResult.type == BaseRequest.STATUS1) {
					// The server's list replaces the local one, and data[i] gets the name of
					// coursewareTypes.get(i).
					coursewareTypes = (ArrayList<CoursewareType>) requestResult.data.get("coursewareType");
					String[] data = new String[coursewareTypes.size()];
					for(int i = 0; i < coursewareTypes.size(); i++)
					{
						data[i] = coursewareTypes.get(i).name;
					}
					tab_layout_type.setData(data);
					// The listener is set after setData, and tab 0 is then selected by calling the
					// listener directly.
					tab_layout_type.setOnTabSelectedListener(typeOnTabSelectedListener);							
					if(data.length > 0)
					{			
						// This sends the first page request while the dialog is still showing.
						typeOnTabSelectedListener.onTabSelected(0, data[0]);//默认第一次调用
					}else
					{
						// With no categories, nothing more is requested, so the dialog is closed
						// here.
						progressDialog.cancel();
					}					
				} else {
					progressDialog.cancel();
					if (isSessionTimeout(requestResult.type)) {
						loginAgain(requestResult.request);
					} else {
						UIUtil.showMessageText(OldPhoneExpertActivity.this, requestResult.message);
					}
				}
				break;
			case BaseRequest.REQUEST_COURSE_WARE_LIST://课件列表
				RequestResult requestResult2 = (RequestResult) msg.obj;
				// A reply for an earlier keyword is dropped; the current keyword's reply follows.
				if (!searchWord.equals(requestResult2.request.requestParam.get("keyword"))) {
					break;
				}
				progressDialog.cancel();
				if (requestResult2.type == BaseRequest.STATUS1) {
					ArrayList<Courseware> newCoursewares = (ArrayList<Courseware>) requestResult2.data.get("courseware");
					// New rows are appended to rows that were already loaded.
					coursewares.addAll(newCoursewares);
					courseWareAdapter.update(coursewares);
					// datatotal is read through toString and then Integer.valueOf. With 20 rows
					// loaded and a datatotal of 25, the footer is shown; once 25 rows are loaded,
					// it is hidden.
					int datatotal = Integer.valueOf(requestResult2.data.get("datatotal").toString());//课件总数
					if (coursewares.size() >= datatotal) {
						layout_footer.setVisibility(View.GONE);
					} else {
						layout_footer.setVisibility(View.VISIBLE);
					}         
				} else {
					if(!isSessionTimeout(requestResult2.type))//判断session过期
					{
						// The adapter is refreshed with the current list, so rows cleared by a new
						// tab or keyword disappear and the empty view can show.
						courseWareAdapter.update(coursewares);
						UIUtil.showMessageText(OldPhoneExpertActivity.this, requestResult2.message);
						// A failed "more" request leaves its page to be asked for again.
						if (pageNum > 1) {
							pageNum--;
							layout_footer.setVisibility(View.VISIBLE);
						}
					}else
					{
						//session过期重新登录
						loginAgain(requestResult2.request);
					}
				}
				break;
			}
		}

	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Both the focused view and its window token must exist before the keyboard can be
            // hidden.
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
		// The superclass result is returned, so this only adds hiding the keyboard to the default
		// handling.
		return super.onTouchEvent(event);
	}

}

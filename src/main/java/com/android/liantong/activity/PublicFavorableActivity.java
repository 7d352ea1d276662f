/*
 * Shows promotional offers grouped by type, one tab per type, in a paged list inside the inherited
 * slide-menu scroll view. initData asks for the type list first. Its reply builds the tabs and
 * selects tab 0 in code, and that selection asks for page 1 of the first type. Each page reply
 * appends to favorables and decides whether the "more" footer shows, and a footer click asks for
 * the next page of the same type. Both request paths index favorableTypes, so no list request can
 * run before the type reply has filled it.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.adapter.FavorableAdapter;
import com.android.liantong.callback.SizeCallBackForMenu;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.PublicListRequest;
import com.android.liantong.http.PublicTypeListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.Favorable;
import com.android.liantong.model.FavorableType;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;
import com.android.liantong.view.TabIndicator;
import com.android.liantong.view.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class PublicFavorableActivity extends com.android.liantong.activity.BaseFavorableActivity{
	Context context;	
	private View layoutPublicFavorable;		
	private Button btn_back,menuBtn;		
	private ListView lv_favorable;		
	private TabLayout tab_layout_type;		
	private TextView tv_title;		
	private LoadingProgressDialog progressDialog;		
	private View layout_footer;	
	private Button btn_more;	
	
	private RelativeLayout layout_slide_hint;
    private View[] children;
	
	/**
	 * Holds every page loaded so far for the selected type only; a tab change empties it, and each
	 * page reply appends to it and hands the whole list to the adapter.
	 */
	ArrayList<Favorable> favorables = new ArrayList<Favorable>();		
	private FavorableAdapter favorableAdapter;		
	/**
	 * 1-based number of the last page asked for; it goes up before a request and is rolled back if
	 * that request fails.
	 */
	private int pageNum = 1;		
	/**
	 * Index into favorableTypes of the selected tab, kept so the footer asks for more rows of the
	 * same type.
	 */
	private int typePosition;
	
	/**
	 * Empty until the type reply replaces it, so the tab and footer handlers must not run before
	 * then or get() throws IndexOutOfBoundsException.
	 */
	private ArrayList<FavorableType> favorableTypes = new ArrayList<FavorableType>();
	
	public static Intent intentFor(Context context){
		IntentBuilder builder = new IntentBuilder(context, PublicFavorableActivity.class);
		return builder.build();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();		
	}
	
	public void initView(){
		context = this;
		// Inflated with no parent and never set as content view; it is shown by passing it to
		// scrollView in children below.
		layoutPublicFavorable = inflater.inflate(R.layout.layout_public_favorable, null);
		
		menuBtn = (Button)layoutPublicFavorable.findViewById(R.id.menuBtn);
		layout_slide_hint = (RelativeLayout)layoutPublicFavorable.findViewById(R.id.layout_slide_hint);
		menuBtn.setOnClickListener(this.onBaseClickListener);
		tv_title = (TextView) this.layoutPublicFavorable.findViewById(R.id.tv_title);
		btn_back = (Button) this.layoutPublicFavorable.findViewById(R.id.backBtn);
		btn_back.setOnClickListener(backClickListener);
		tv_title.setText("最新优惠");		
		lv_favorable = (ListView) this.layoutPublicFavorable.findViewById(R.id.lv_favorable);
		tab_layout_type = (TabLayout) this.layoutPublicFavorable.findViewById(R.id.tab_layout_type);
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		layout_footer = this.getLayoutInflater().inflate(R.layout.footer_show_more, null);		
		layout_footer.setVisibility(View.GONE);
		lv_favorable.addFooterView(layout_footer);	
		btn_more = (Button) layout_footer.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(footOnClickListener);
		
		favorableAdapter = new FavorableAdapter(this);			
		lv_favorable.setAdapter(favorableAdapter);	
		
		// setEmptyView only switches visibility, so the empty view is first added to the list's
		// own parent to be part of the layout.
		View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lv_favorable.getParent()).addView(emptyView);			
		lv_favorable.setEmptyView(emptyView);
		
		menuListAdapter.setPressedId(0);
		
		View view = new View(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		// The order of this array is the order handed to scrollView.initViews, with the
		// transparent placeholder first and the offer layout second.
		children = new View[]{view, layoutPublicFavorable};
		
        scrollView.initViews(children, new SizeCallBackForMenu(menuBtn),menuList);
        scrollView.setMenuBtn(menuBtn);
        scrollView.setSlideHint(layout_slide_hint);
        
        progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true); // 设置是否可以通过点击Back键取消
	}

	
	public void initData(){
		// This dialog stays open until the type reply arrives. It is then closed directly if there
		// are no types or the reply is an error, or by the first page reply.
		progressDialog.show();
		BaseRequest baseRequest = new PublicTypeListRequest(this,eventHandler);
		HashMap<String, Object> map = new HashMap<String, Object>();		
		baseRequest.request(map);	
		new FunctionTask(context).execute(new String[]{"004001"});
	}
	
	private View.OnClickListener footOnClickListener = new View.OnClickListener(){		
		public void onClick(View v) {			
			layout_footer.setVisibility(View.GONE);
			String favorableTypeId = favorableTypes.get(typePosition).id;
    		System.out.println("==="+favorableTypeId);
			// Page is raised before the request; if the reply is an error the handler lowers it
			// again, so the next click retries the same page.
			pageNum ++;
			progressDialog.show();
			BaseRequest baseRequest = new PublicListRequest(PublicFavorableActivity.this,eventHandler);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("favorableTypeId", favorableTypeId);
			map.put("pagenum", pageNum);
			map.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
			baseRequest.request(map);		
		}};
		
	TabIndicator.OnTabSelectedListener typeOnTabSelectedListener = new TabIndicator.OnTabSelectedListener(){			
    	public void onTabSelected(int position, String text) {  
    		// Rows of the old type are dropped before the request so pages of two types never mix;
    		// paging restarts at 1 for the new type.
    		favorables.clear();
    		typePosition = position;    		
    		pageNum = 1;   		
    		String favorableTypeId = favorableTypes.get(position).id;
    		System.out.println("==="+favorableTypeId);
    		progressDialog.show();
    		BaseRequest baseRequest = new PublicListRequest(PublicFavorableActivity.this,eventHandler);
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("favorableTypeId", favorableTypeId);
    		map.put("pagenum", pageNum);
    		map.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
    		baseRequest.request(map);   		    		    		
    	}        
	};
	
	
	private Handler eventHandler = new Handler(){		
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
			case BaseRequest.REQUEST_PUBLIC_LIST:
			{
				RequestResult requestResult = (RequestResult)msg.obj;
				// Every page reply closes the dialog, including the one opened in initData when
				// tab 0 is selected in code.
				progressDialog.cancel();				
				setGuideResId("guide_second_menu", R.drawable.guide_second_menu);
				if(requestResult.type == BaseRequest.STATUS1){
					ArrayList<Favorable> tempFavorables = (ArrayList<Favorable>)requestResult.data.get("favorable");
					favorables.addAll(tempFavorables);
					favorableAdapter.update(favorables);		
					// Read through toString so the total parses whether it was stored as text or
					// as a number. Example with 10 rows per page and a total of 25: after page 1
					// there are 10 < 25 rows and the footer shows; after page 3 there are 25 >= 25
					// and it hides.
					int datatotal = Integer.valueOf(requestResult.data.get("datatotal").toString());
					if(favorables.size()>=datatotal){
						layout_footer.setVisibility(View.GONE);
			    	}else{
			    		layout_footer.setVisibility(View.VISIBLE);
			    	}							
				}else{
					// 重复登录
					if( !isSessionTimeout(requestResult.type) ){
						// Refreshing on error matters after a tab change, where favorables was
						// just cleared, so the old type's rows do not stay on screen.
						favorableAdapter.update(favorables);		
						// On a later page the count is rolled back and the footer shown again so
						// the user can retry; a failed first page leaves the footer hidden.
						if(pageNum > 1){
							pageNum --;
							layout_footer.setVisibility(View.VISIBLE);
						}
						UIUtil.showMessageText(context, requestResult.message);	
					} else {
						loginAgain(requestResult.request);
					}
				}				
			}
			break;			
			case BaseRequest.REQUEST_PUBLIC_TYPE_LIST:
			{
				RequestResult requestResult = (RequestResult)msg.obj;
				if(requestResult.type == BaseRequest.STATUS1){
					favorableTypes = (ArrayList<FavorableType>)requestResult.data.get("favorableTypes");
					// Tab names are built in the same order as favorableTypes, so a tab position
					// is also the index of its type.
					String[] types = new String[favorableTypes.size()];
					for(int i = 0;i < favorableTypes.size();i++){
						types[i] = favorableTypes.get(i).name;
					}										
					tab_layout_type.setData(types);
					tab_layout_type.setOnTabSelectedListener(typeOnTabSelectedListener);
					if(types.length>0){
						// The listener is called directly to load the first type; with no types
						// there is no page request to close the dialog, so it is closed here.
						typeOnTabSelectedListener.onTabSelected(0,types[0]);
					}else{
						progressDialog.cancel();
					}					
				}else{
					progressDialog.cancel();
					if( !isSessionTimeout(requestResult.type) ){	
						UIUtil.showMessageText(context, requestResult.message);
					} else {
						loginAgain(requestResult.request);
					}
				}				
			}
			break;		
			}
		}
	};
}

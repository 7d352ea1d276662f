/*
 * Shows a paged list of ready-made SMS services and lets the user send one from this device.
 * initData loads page 1 with an empty keyword, and the footer button asks for the next page using
 * the shared pageNum. Each reply appends to quickMessages and decides if the footer stays visible.
 * A tapped row either goes straight to uiHandler or first through a warning dialog, and uiHandler
 * opens the SMS composer with that row's number and text filled in.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.adapter.QuickMessageAdapter;
import com.android.liantong.dialog.CommonDialog;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.QuickMessageListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.QuickMessage;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Unlike the offer screen, this activity sets its own layout and hides the menu button instead of
 * using the slide menu.
 */
public class QuickMessageListActivity extends BaseActivity{	
	Context context;	
	
	private Button btn_back,menuBtn;	
	private TextView tv_title;	
	private LoadingProgressDialog progressDialog;	
		
	private ListView lv_quick_message;	
	private View layout_footer;	
	private Button btn_more;
	/**
	 * 1-based number of the last page asked for; raised on a footer click and rolled back when
	 * that request fails.
	 */
	private int pageNum = 1;
	
	private QuickMessageAdapter quickMessageAdapter;
	
	private RelativeLayout layout_slide_hint;
    private View[] children;	
	
	/**
	 * All rows loaded so far across pages; the adapter is always given this whole list.
	 */
	ArrayList<QuickMessage> quickMessages = new ArrayList<QuickMessage>();
	
	public static Intent intentFor(Context context){
		IntentBuilder builder = new IntentBuilder(context, QuickMessageListActivity.class);
		return builder.build();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();		
	}
	
	public void initView(){
		context = this;
		this.setContentView(R.layout.layout_quick_message);
		
		menuBtn = (Button)findViewById(R.id.menuBtn);
		layout_slide_hint = (RelativeLayout)findViewById(R.id.layout_slide_hint);
		menuBtn.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.backBtn);
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();		
			}
		});
		tv_title.setText("快捷办理");
		lv_quick_message = (ListView)findViewById(R.id.lv_quick_message);		
		layout_footer = this.getLayoutInflater().inflate(R.layout.footer_show_more, null);		
		layout_footer.setVisibility(View.GONE);
		lv_quick_message.addFooterView(layout_footer);	
		btn_more = (Button) layout_footer.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(footOnClickListener);
		
		quickMessageAdapter = new QuickMessageAdapter(this);			
		lv_quick_message.setAdapter(quickMessageAdapter);
		lv_quick_message.setOnItemClickListener(quickMessageOnItemClickListener);
		
		View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lv_quick_message.getParent()).addView(emptyView);			
		lv_quick_message.setEmptyView(emptyView);
		
        progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true); // 设置是否可以通过点击Back键取消
	}

	public void initData(){
		progressDialog.show();
		BaseRequest baseRequest = new QuickMessageListRequest(this,eventHandler);
		HashMap<String, Object> map = new HashMap<String, Object>();	
		// An empty keyword is sent so the request carries no search filter.
		map.put("keyword", "");
		map.put("pagenum", pageNum);
		map.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
		baseRequest.request(map);	
		new FunctionTask(context).execute(new String[]{"008007"});
	}
	
	private View.OnClickListener footOnClickListener = new View.OnClickListener(){		
		public void onClick(View v) {			
			// The footer is hidden while the request runs, so a second click cannot ask for the
			// same page twice.
			layout_footer.setVisibility(View.GONE);
			pageNum ++;
			progressDialog.show();
			BaseRequest baseRequest = new QuickMessageListRequest(QuickMessageListActivity.this.context,eventHandler);
			HashMap<String, Object> map = new HashMap<String, Object>();	
			map.put("keyword", "");
			map.put("pagenum", pageNum);
			map.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
			baseRequest.request(map);
		}};
		
	/**
	 * The only what code uiHandler handles; it is unrelated to the request codes sent to
	 * eventHandler.
	 */
	private static final int SMS_SEND_HINT = 0;
		
	private AdapterView.OnItemClickListener quickMessageOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The message is built before the branch so the dialog's Runnable can capture it as a
			// final local and send it after the user confirms.
			final Message msg = new Message();
			msg.what = SMS_SEND_HINT;						
			// The row position travels as a boxed Integer and is read back in uiHandler through
			// toString.
			msg.obj = position;		
			int sign = ConfigurationHelper.get3GSign(context);
	    	// A sign of 1 sends at once; any other value first shows a warning that the SMS goes
	    	// out from this phone's own number.
	    	if(sign == 1){
	    		uiHandler.sendMessage(msg);
	    	}else{
	    		CommonDialog.AlertDialog(context, "温馨提示", "将使用本机号码发送短信为本机办理，请您留意！", new Runnable() {
		    		public void run() {
		    			uiHandler.sendMessage(msg);		    			
					}
				}, null).show();	
				}
		}				
	};

	private Handler uiHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case SMS_SEND_HINT: {
				int position = Integer.valueOf(msg.obj.toString());
				// The list has no header rows, so the click position is also the adapter index.
				QuickMessage quickMessage = (QuickMessage)quickMessageAdapter.getItem(position);			
		        // An smsto: URI with ACTION_SENDTO opens an SMS app addressed to the number, and
		        // the sms_body extra fills in the text; the user still sends it there.
		        Uri smsToUri = Uri.parse("smsto:"+quickMessage.phone);
		        Intent mIntent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri );
				mIntent.putExtra( "sms_body", quickMessage.content);
				startActivity(mIntent);				
			}
			break;
			}
		}
	};
	
	private Handler eventHandler = new Handler(){		
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){			
			case BaseRequest.REQUEST_QUICK_MESSAGE_LIST:
			{
				RequestResult requestResult = (RequestResult)msg.obj;
				progressDialog.cancel();					
				// Same paging rule as the offer list: the footer stays visible only while fewer
				// rows are held than the reported datatotal.
				if(requestResult.type == BaseRequest.STATUS1){
					ArrayList<QuickMessage> tempQuickMessages = (ArrayList<QuickMessage>)requestResult.data.get("quickMessage");
					quickMessages.addAll(tempQuickMessages);
					quickMessageAdapter.update(quickMessages);		
					int datatotal = Integer.valueOf(requestResult.data.get("datatotal").toString());
					if(quickMessages.size()>=datatotal){
						layout_footer.setVisibility(View.GONE);
			    	}else{
			    		layout_footer.setVisibility(View.VISIBLE);
			    	}							
				}else{
					// 重复登录
					if( !isSessionTimeout(requestResult.type) ){	
						// A failed later page lowers the count and shows the footer again for a
						// retry; a failed first page leaves the list as it is.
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
			}
		}
	};
}

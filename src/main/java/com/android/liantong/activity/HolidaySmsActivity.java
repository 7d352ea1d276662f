/*
 * Shows holiday SMS templates. It first fetches the holiday types and turns them into tabs, then
 * pages through the messages of the selected tab, appending each page to holidayMessages. The
 * content view is inflated by hand and handed, behind a transparent left view, to the inherited
 * scrollView together with the menu button and slide hint. Selecting a tab and pressing the "more"
 * footer both send a MessageListRequest with the same parameters except pageNum. eventHandler
 * receives both kinds of reply, keeps pageNum consistent on failure, and shows the footer only
 * while fewer messages are loaded than datatotal. Tapping a message opens the SMS composer with
 * its text.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.android.liantong.adapter.HolidaySmsAdapter;
import com.android.liantong.callback.SizeCallBackForMenu;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.HolidayListRequest;
import com.android.liantong.http.MessageListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.HolidayMessage;
import com.android.liantong.model.HolidayType;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;
import com.android.liantong.view.TabIndicator;
import com.android.liantong.view.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class HolidaySmsActivity extends BasePhoneNecessaryActivity {
	Context context;

	private View layoutHolidaySms;

	private Button menuBtn;//MENU

	private RelativeLayout layout_slide_hint;

	private Button btn_back;
	
	private TextView tv_title;

	private ListView lv_holiday_sms;

	private TabLayout tab_layout_type;
	
	private View layout_footer;
	private Button btn_more;

	/**
	 * Panes passed to scrollView.initViews in order: a transparent placeholder first, then the
	 * real content.
	 */
	private View[] children;

	private HolidaySmsAdapter holidaySmsAdapter;

	/**
	 * Replaced wholesale by the REQUEST_HOLIDAY_LIST reply. Tab positions index into it, so it
	 * must keep the same order as the tab labels.
	 */
	private ArrayList<HolidayType> holidayTypes = new ArrayList<HolidayType>();

	/**
	 * Accumulates messages across pages for the current tab and is cleared only when a tab is
	 * selected.
	 */
	ArrayList<HolidayMessage> holidayMessages = new ArrayList<HolidayMessage>();
	/**
	 * 1-based number of the last page requested. It is incremented before a "more" request and
	 * decremented again if that request fails.
	 */
	private int pageNum = 1;

	private LoadingProgressDialog progressDialog;
	
	public static Intent intentFor(Context context) {
		return new IntentBuilder(context, HolidaySmsActivity.class).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	public void initView() {
		context = this;
		layoutHolidaySms = inflater.inflate(R.layout.layout_holiday_sms, null);

		menuBtn = (Button) layoutHolidaySms.findViewById(R.id.menuBtn);
		layout_slide_hint = (RelativeLayout) layoutHolidaySms
				.findViewById(R.id.layout_slide_hint);
		menuBtn.setOnClickListener(onBaseClickListener);

		tv_title = (TextView) layoutHolidaySms.findViewById(R.id.tv_title);
		btn_back = (Button) layoutHolidaySms.findViewById(R.id.backBtn);
		btn_back.setOnClickListener(backClickListener);
		tv_title.setText("节日短信");

		lv_holiday_sms = (ListView) layoutHolidaySms
				.findViewById(R.id.lv_holiday_sms);

		tab_layout_type = (TabLayout) layoutHolidaySms
				.findViewById(R.id.tab_layout_type);
		// The footer starts hidden and is added before setAdapter, which older ListView versions
		// require.
		layout_footer =  getLayoutInflater().inflate(R.layout.footer_show_more, null);
		layout_footer.setVisibility(View.GONE);
		lv_holiday_sms.addFooterView(layout_footer);
		
		btn_more = (Button) layout_footer.findViewById(R.id.btn_more);
		  btn_more.setText("更多祝福");
		  btn_more.setOnClickListener(footOnClickListener);
		holidaySmsAdapter = new HolidaySmsAdapter(HolidaySmsActivity.this);
		lv_holiday_sms.setAdapter(holidaySmsAdapter);
		lv_holiday_sms.setOnItemClickListener(holidaySmsOnItemClickListener);

		// setEmptyView only toggles visibility, so the empty view is added to the ListView's
		// parent to make it part of the layout.
		View emptyView = LayoutInflater.from(context).inflate(
				R.layout.layout_empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lv_holiday_sms.getParent()).addView(emptyView);
		lv_holiday_sms.setEmptyView(emptyView);

		menuListAdapter.setPressedId(1);

		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		children = new View[] { leftView, layoutHolidaySms };

		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn),menuList);
		scrollView.setMenuBtn(menuBtn);
		scrollView.setSlideHint(layout_slide_hint);
		
		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);
	}

	/**
	 * Only the holiday types are requested here. The first message page is requested later, from
	 * the handler that processes the types reply.
	 */
	public void initData() {
		progressDialog.show();
		BaseRequest request = new HolidayListRequest(this, eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		request.request(params);
		
		//发送功能统计
		FunctionTask functionTask = new FunctionTask(context);
		// The usage report runs as a separate task and does not wait on, or affect, the list
		// requests.
		functionTask.execute("008006");
	}
	
	/**
	 * Resets the accumulated list and sets the page back to 1 before requesting, so messages from
	 * different holidays never mix. The handler also calls it directly for tab 0.
	 */
	TabIndicator.OnTabSelectedListener typeOnTabSelectedListener = new TabIndicator.OnTabSelectedListener() {
		@Override
		public void onTabSelected(int position,String text) {
			holidayMessages.clear();
			// Stored so the footer button can request further pages of the same holiday.
			typePosition = position;
			pageNum=1;
			String holidayId = holidayTypes.get(position).id;
			progressDialog.show();
			BaseRequest request = new MessageListRequest(HolidaySmsActivity.this, eventHandler);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("holidayId", holidayId);
			params.put("keyword", "");
			params.put("collected", "2");
			params.put("pagenum", pageNum);
			params.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
			request.request(params);
		}
	};

	private View.OnClickListener footOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hidden first so it cannot be pressed again while a page is loading. The handler
			// shows it again when more messages remain or the request fails.
			layout_footer.setVisibility(View.GONE);
			String holidayId = holidayTypes.get(typePosition).id;
			// With page 1 already loaded, this requests pagenum 2.
			pageNum += 1;
			progressDialog.show();
			BaseRequest request = new MessageListRequest(HolidaySmsActivity.this, eventHandler);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("holidayId", holidayId);
			params.put("keyword", "");
			params.put("collected", "2");
			params.put("pagenum", pageNum);
			params.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
			request.request(params);
		}
		
	};
	
	private int typePosition;

	/**
	 * Overrides dispatchMessage and calls super first, then handles both the type list and message
	 * list replies here.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case BaseRequest.REQUEST_HOLIDAY_LIST:
				RequestResult requestResult = (RequestResult) msg.obj;
				if (requestResult.type == BaseRequest.STATUS1) {
					holidayTypes = (ArrayList<HolidayType>) requestResult.data
							.get("holiday");

					// Labels are built in the same order as holidayTypes, so the tab position maps
					// straight back to a holiday id.
					String[] data = new String[holidayTypes.size()];
					for (int i = 0; i < holidayTypes.size(); i++) {
						data[i] = holidayTypes.get(i).name;
					}
					tab_layout_type.setData(data);
					tab_layout_type.setOnTabSelectedListener(typeOnTabSelectedListener);
					
					// Selecting tab 0 immediately issues the first message request and leaves the
					// dialog open for it. With zero types nothing else would close the dialog, so
					// it is cancelled here.
					if (data.length > 0) {
						typeOnTabSelectedListener.onTabSelected(0, data[0]);
					} else {
						progressDialog.cancel();
					}
				} else {
					progressDialog.cancel();
					if (!isSessionTimeout(requestResult.type)) {
						UIUtil.showMessageText(context, requestResult.message);
					} else {
						loginAgain(requestResult.request);
					}
				}
				break;
			case BaseRequest.REQUEST_MESSAGE_LIST:
				requestResult = (RequestResult) msg.obj;
				// Cancelled for both success and failure, because no further request follows a
				// message list reply.
				progressDialog.cancel();
				if (requestResult.type == BaseRequest.STATUS1) {

					@SuppressWarnings("unchecked")
					ArrayList<HolidayMessage> newHolidayMessages = (ArrayList<HolidayMessage>) requestResult.data
							.get("holidayMessage");
					holidayMessages.addAll(newHolidayMessages);
					holidaySmsAdapter.update(holidayMessages);
					
					//判断是否显示“更多祝福”按钮
					int datatotal = Integer.valueOf(requestResult.data
							.get("datatotal").toString());
					
					// The footer shows only while fewer messages are loaded than the server's
					// total. For example, with a page size of 10 and datatotal 25, it shows at 10
					// and at 20 loaded but hides at 25.
					if (holidayMessages.size() < datatotal) {
						layout_footer.setVisibility(View.VISIBLE);
					}else{
						layout_footer.setVisibility(View.GONE);
					}
				} else {
					if (!isSessionTimeout(requestResult.type)) {
						// Re-shows what is already loaded. If a "more" page failed, pageNum goes
						// back (for example 3 to 2) and the footer returns so the same page can be
						// retried. A failed first page leaves the footer hidden.
						holidaySmsAdapter.update(holidayMessages);
						if (pageNum > 1) {
							pageNum -= 1;
							layout_footer.setVisibility(View.VISIBLE);
						}
						UIUtil.showMessageText(context, requestResult.message);
					} else {
						loginAgain(requestResult.request);
					}
				}
				break;
			default:
				break;
	
			}
		}
	};

	private AdapterView.OnItemClickListener holidaySmsOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			HolidayMessage holidayMessage = (HolidayMessage) holidaySmsAdapter
					.getItem(position);
			
			// An empty "smsto:" target opens the composer with no recipient, and the message text
			// is pre-filled through the sms_body extra.
			Uri smsToUri = Uri.parse("smsto:"); 
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri); 
			mIntent.putExtra("sms_body", holidayMessage.content);
			startActivity(mIntent);
		}
	};

}

/*
 * Shows a paged list of exclusive offers inside the sliding-menu layout that BaseFavorableActivity
 * supplies. The content is inflated into layoutPersonFavorable and passed to scrollView together
 * with a transparent left placeholder. initData requests page 1. Each successful response is
 * appended to favorables, and the "more" footer is shown only while fewer items are held than the
 * server's datatotal. Tapping the footer raises pageNum and requests the next page; a failure that
 * is not a timeout lowers pageNum again so the same page can be retried.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.android.liantong.http.PersonListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.Favorable;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 专属优惠界面
 * 
 */
public class PersonFavorableActivity extends BaseFavorableActivity {
	/**
	 * The two views given to scrollView: a transparent placeholder first, then this screen's
	 * content.
	 */
	private View[] children;
	Context context;
	private View layoutPersonFavorable;
	private Button btn_back;
	private LoadingProgressDialog progressDialog;
	private TextView tv_title;
	private Button menuBtn;
	private RelativeLayout layout_slide_hint;
	private ListView lv_favorable;
	private View layout_footer;
	private Button btn_more;
	private FavorableAdapter favorableAdapter;
	ArrayList<Favorable> favorables = new ArrayList<Favorable>();
	/**
	 * One-based page index sent as "pagenum". It is raised before each "more" request and lowered
	 * again if that request fails.
	 */
	private int pageNum = 1;
	private View.OnClickListener footOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The footer is hidden while a page loads so it cannot be tapped twice; the handler
			// decides whether to show it again.
			layout_footer.setVisibility(View.GONE);
			pageNum++;
			progressDialog.show();
			BaseRequest request = new PersonListRequest(PersonFavorableActivity.this, eventHandler);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pagenum", pageNum);
			params.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
			request.request(params);
		}
	};

	public static Intent intentFor(final Context context) {
		final IntentBuilder builder = new IntentBuilder(context, PersonFavorableActivity.class);
		return builder.build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// There is no setContentView here: the inflated layout is shown through the inherited
		// scrollView set up in initView.
		initView();
		initData();
	}

	public void initView() {
		context = this;
		layoutPersonFavorable = inflater.inflate(R.layout.layout_person_favorable, null);
		menuBtn = (Button) layoutPersonFavorable.findViewById(R.id.menuBtn);
		layout_slide_hint = (RelativeLayout) layoutPersonFavorable.findViewById(R.id.layout_slide_hint);
		menuBtn.setOnClickListener(onBaseClickListener);
		tv_title = (TextView) layoutPersonFavorable.findViewById(R.id.tv_title);
		btn_back = (Button) layoutPersonFavorable.findViewById(R.id.backBtn);
		btn_back.setOnClickListener(backClickListener);
		tv_title.setText("专属优惠");

		lv_favorable = (ListView) layoutPersonFavorable.findViewById(R.id.lv_favorable);
		favorableAdapter = new FavorableAdapter(this);
		// The footer starts hidden until the first response tells how many items exist.
		layout_footer = getLayoutInflater().inflate(R.layout.footer_show_more, null);
		layout_footer.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older ListView versions require.
		lv_favorable.addFooterView(layout_footer);
		btn_more = (Button) layout_footer.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(footOnClickListener);
		lv_favorable.setAdapter(favorableAdapter);
		// The empty view is added to the list's parent and registered with setEmptyView, so it
		// appears only while the adapter has no rows. It shows a background image with blank text.
		View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null);
		TextView tv_content = (TextView) emptyView.findViewById(R.id.tv_content);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		tv_content.setBackgroundResource(R.drawable.person_favorable_empty_bg);
		tv_content.setText("");
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lv_favorable.getParent()).addView(emptyView);
		lv_favorable.setEmptyView(emptyView);

		// Marks entry 1 of the inherited side menu as the current screen.
		menuListAdapter.setPressedId(1);
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		children = new View[] { leftView, layoutPersonFavorable };
		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn), menuList);
		scrollView.setMenuBtn(menuBtn);
		scrollView.setSlideHint(layout_slide_hint);
		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);
	}

	public void initData() {
		progressDialog.show();
		BaseRequest request = new PersonListRequest(this, eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pagenum", pageNum);
		params.put("pagesize", ConfigurationHelper.CONFIGURATION_PAGESIZE);
		request.request(params);
		new FunctionTask(context).execute("004002");
	}

	private Handler eventHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			RequestResult requestResult = null;
			switch (msg.what) {
			case BaseRequest.REQUEST_PERSON_LIST:
				requestResult = (RequestResult) msg.obj;
				progressDialog.cancel();
				if (requestResult.type == BaseRequest.STATUS1) {
					// Pages accumulate: each response is added to what is already held, and the
					// whole list is passed back to the adapter.
					ArrayList<Favorable> newFavorables = (ArrayList<Favorable>) requestResult.data.get("favorable");
					favorables.addAll(newFavorables);
					favorableAdapter.update(favorables);
					// With a page size of 10 and datatotal 25, the footer stays visible after
					// pages 1 and 2 and is hidden after page 3, when 25 ≥ 25.
					int datatotal = Integer.valueOf(requestResult.data.get("datatotal").toString());
					if (favorables.size() >= datatotal) {
						layout_footer.setVisibility(View.GONE);
					}
					else {
						layout_footer.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (isSessionTimeout(requestResult.type)) {
						loginAgain(requestResult.request);
					}
					else {
						// The adapter is refreshed with the items already loaded, so a failed page
						// does not clear the list.
						favorableAdapter.update(favorables);
						// For example, if page 3 fails, pageNum drops back to 2 and the footer
						// returns, so the next tap asks for page 3 again. A failure on page 1
						// leaves the footer hidden.
						if (pageNum > 1) {
							pageNum--;
							layout_footer.setVisibility(View.VISIBLE);
						}
						UIUtil.showMessageText(PersonFavorableActivity.this, requestResult.message);
					}
				}
				break;
			}
		};
	};

}

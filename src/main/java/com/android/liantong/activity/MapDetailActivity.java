/*
 * Shows the details of one map point passed in the launching intent: the integer "type" extra
 * chooses which Parcelable extra to read (office, wifi, store or mall) and which label and value
 * rows to fill. onCreate runs initView before initData because initData writes into the views it
 * finds. Wi-Fi entries also make the bottom area open PhoneBaseDetailActivity with a Courseware
 * whose id is the Wi-Fi note.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.model.Courseware;
import com.android.liantong.model.Mall;
import com.android.liantong.model.Office;
import com.android.liantong.model.Store;
import com.android.liantong.model.Wifi;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.view.LoadingProgressDialog;

public class MapDetailActivity extends BaseActivity {

	/**
	 * The built intent carries no extras; callers add "type" and the matching Parcelable extra.
	 */
	public static Intent intentFor(Context context) {
		return new IntentBuilder(context, MapDetailActivity.class).build();
	}

	Context context;
	int type;

	TextView tv_title;
	Button btn_back;

	TextView tv_name1;
	TextView tv_name_value1;
	TextView tv_name2;
	TextView tv_name_value2;
	TextView tv_name3;
	TextView tv_name_value3;
	TextView tv_name4;
	TextView tv_name_value4;

	RelativeLayout layout_bottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_map_detail);
		initView();
		initData();
	}

	private LoadingProgressDialog progressDialog;

	public void initView() {
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);

		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);

		tv_name1 = (TextView) findViewById(R.id.tv_name1);
		tv_name_value1 = (TextView) findViewById(R.id.tv_name_value1);
		tv_name2 = (TextView) findViewById(R.id.tv_name2);
		tv_name_value2 = (TextView) findViewById(R.id.tv_name_value2);
		tv_name3 = (TextView) findViewById(R.id.tv_name3);
		tv_name_value3 = (TextView) findViewById(R.id.tv_name_value3);
		tv_name4 = (TextView) findViewById(R.id.tv_name4);
		tv_name_value4 = (TextView) findViewById(R.id.tv_name_value4);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);
	}

	public void initData() {
		// A missing "type" defaults to 0, the office case; values other than 0 to 3 leave every
		// text as set in the layout.
		type = getIntent().getIntExtra("type", 0);

		switch (type) {
		case 0:
			Office office = getIntent().getParcelableExtra("office");
			tv_title.setText(office.name);
			tv_name1.setText("名称:");
			tv_name2.setText("地址：");
			tv_name3.setText("电话：");
			tv_name_value1.setText(office.name);
			tv_name_value2.setText(office.address);
			tv_name_value3.setText(office.tel);
			break;

		case 2:
			Store store = getIntent().getParcelableExtra("store");
			tv_title.setText(store.name);
			tv_name1.setText("名称:");
			tv_name2.setText("地址：");
			tv_name3.setText("电话：");
			tv_name_value1.setText(store.name);
			tv_name_value2.setText(store.address);
			tv_name_value3.setText(store.tel);
			break;

		// Only the mall case fills the fourth row, with the mall's note under the offers label.
		case 3:
			Mall mall = getIntent().getParcelableExtra("mall");
			tv_title.setText(mall.name);
			tv_name1.setText("名称:");
			tv_name2.setText("地址：");
			tv_name3.setText("电话：");
			tv_name4.setText("优惠：");
			tv_name_value1.setText(mall.name);
			tv_name_value2.setText(mall.address);
			tv_name_value3.setText(mall.tel);
			tv_name_value4.setText(mall.note);
			break;
		// Wi-Fi fills just two rows and makes the bottom layout clickable.
		case 1:
			Wifi wifi = getIntent().getParcelableExtra("wifi");
			tv_title.setText(wifi.name);
			WifiOnClickListener wifiOnClick=new WifiOnClickListener(wifi);
			layout_bottom.setOnClickListener(wifiOnClick);
			tv_name1.setText("名称:");
			tv_name2.setText("地址：");
			tv_name_value1.setText(wifi.name);
			tv_name_value2.setText(wifi.address);
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps the Wi-Fi entry so the click can pass its note to PhoneBaseDetailActivity as the
	 * Courseware id, with no other Courseware field set.
	 */
	class WifiOnClickListener implements View.OnClickListener {
		private Wifi wifi;

		public WifiOnClickListener(Wifi wifi) {
			this.wifi = wifi;
		}

		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(context, PhoneBaseDetailActivity.class);
			Courseware courseware=new Courseware();
			courseware.id=wifi.note;
			intent.putExtra("courseware", courseware);
			startActivity(intent);
		}
	}

}

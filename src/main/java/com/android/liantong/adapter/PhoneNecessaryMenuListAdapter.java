/*
 * Builds a two-row menu whose entries are the scanner and holiday SMS screens, and highlights the
 * row of the current page. setPressedId must run before the list is shown, because only it calls
 * init, which fills listItems, isPressed, classItems and the inflater. getView binds each row and
 * attaches a click handler. The handler moves the highlight and then either closes the hosting
 * activity's menu, when the current row is tapped, or starts the mapped activity and finishes the
 * host.
 */
package com.android.liantong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.activity.BasePhoneNecessaryActivity;
import com.android.liantong.activity.HolidaySmsActivity;
import com.android.liantong.activity.QuickMessageListActivity;
import com.android.liantong.activity.R;
import com.android.liantong.activity.ZxingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneNecessaryMenuListAdapter extends BaseAdapter {

	/**
	 * Stays 0 until init runs, so the list is empty before setPressedId is called.
	 */
	private int itemCount; /** item数量 */
	private List<Map<String, Object>> listItems; /** 菜单items */
	private LayoutInflater listInflater;
	/**
	 * Holds one flag per row; exactly one flag is true after init or changeState.
	 */
	private boolean isPressed[]; /** 标记当前item是否被点击 */
	/**
	 * Row index of the page that hosts this menu. Clicks never change it; only setPressedId does.
	 */
	private int pressedId; /** 被选择的item编号 */
	private HashMap<Integer, Class<?>> classItems = new HashMap<Integer, Class<?>>(); /** 根据item编号，映射到具体的Class */
	/**
	 * The loop in init builds only rows 0 and 1, so pressedId must be 0 or 1.
	 */
	private final int COUNT = 2; /** 菜单项数量 */
	private Activity context;

	public PhoneNecessaryMenuListAdapter(Activity context, int pressedId) {
		this.context = context;
		this.pressedId = pressedId;
	}

	/**
	 * 设置当前选择item号
	 * 
	 * @param pressedId
	 */
	public void setPressedId(int pressedId) {
		// pressedId is stored before init because init reads it to pick the highlighted row.
		this.pressedId = pressedId;
		init();
	}

	/** 初始化数据源 */
	private void init() {
		itemCount = COUNT;
		listItems = new ArrayList<Map<String, Object>>();
		isPressed = new boolean[itemCount];

		for (int i = 0; i < itemCount; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("menuIcon", R.drawable.menu_zxing);
				map.put("menuText", context.getText(R.string.zxing));
				classItems.put(i, ZxingActivity.class);
			} else if (i == 1) {
				map.put("menuIcon", R.drawable.menu_holiday_sms);
				map.put("menuText", context.getText(R.string.holiday_sms));
				classItems.put(i, HolidaySmsActivity.class);
			} else if (i == 2) {
				map.put("menuIcon", R.drawable.menu_quick);
				map.put("menuText", context.getText(R.string.quick_message));
				classItems.put(i, QuickMessageListActivity.class);
			}
			listItems.add(map);
			isPressed[i] = false;
		}
		// An index outside 0 to COUNT-1 throws ArrayIndexOutOfBoundsException here.
		isPressed[pressedId] = true;
		listInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// A view is inflated only when none is recycled; its children are cached in a Holder tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = listInflater.inflate(R.layout.item_menu_list, null);
			holder.menuIcon = (ImageView) convertView.findViewById(R.id.menuIcon);
			holder.menuText = (TextView) convertView.findViewById(R.id.menuText);
			holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.menuIcon.setBackgroundResource((Integer) listItems.get(position).get("menuIcon"));
		holder.menuText.setText((String) listItems.get(position).get("menuText"));

		// The background is set on every bind, so a recycled view drops any old highlight.
		if (isPressed[position]) {
			convertView.setBackgroundResource(R.drawable.menu_pressed_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.lv_menu);
		}
		// The listener captures this bind's position, so a recycled view targets its current row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flags are updated before navigation, and notifyDataSetInvalidated then
				// redraws all rows with them.
				changeState(position);
				gotoActivity(position);
				notifyDataSetInvalidated(); // 通知列表重绘
				new Handler().post(new Runnable() { // 异步
					@Override
					public void run() {
					}
				});
			}
		});

		return convertView;
	}

	/** 根据ID跳转相应页面 */
	private void gotoActivity(int position) {
		// 如果是当前届面 ，则关闭菜单面板
		if (pressedId == position) {
			// This cast needs the host to be a BasePhoneNecessaryActivity; its scroll view's
			// clickMenuBtn toggles the menu panel.
			BasePhoneNecessaryActivity activity = (BasePhoneNecessaryActivity) context;
			activity.getScrollView().clickMenuBtn();
		} else {
			Intent intent = new Intent();
			intent.setClass(context, classItems.get(position));
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			// Finishing the host lets the new screen replace it instead of stacking on top of it.
			context.finish();
		}
	}

	private void changeState(int position) {
		// Clears every flag before setting the tapped one, which keeps a single highlighted row.
		for (int i = 0; i < itemCount; i++) {
			isPressed[i] = false;
		}
		isPressed[position] = true;
	}

	public class Holder {
		ImageView menuIcon;
		TextView menuText;
		RelativeLayout layout_item;
	}
}

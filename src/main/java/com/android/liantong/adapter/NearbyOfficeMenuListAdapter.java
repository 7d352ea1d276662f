/*
 * Builds a three-row menu (public, personal and nearby offers) whose selected row is highlighted,
 * and opens the matching screen when a row is tapped. setPressedId must run before the list is
 * shown, because only it calls init, which fills listItems, isPressed, classItems and the
 * inflater. getView binds each row's icon, text and background from that state. A click moves the
 * highlight and then calls gotoActivity. If the tapped row is the current page, gotoActivity
 * closes the hosting activity's menu panel; otherwise it starts the mapped activity and finishes
 * the host.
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

import com.android.liantong.activity.NearbyFavorableActivity;
import com.android.liantong.activity.PersonFavorableActivity;
import com.android.liantong.activity.PublicFavorableActivity;
import com.android.liantong.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单列表Adapter 1.公司优惠 2.个人优惠 3.周边优惠
 */
public class NearbyOfficeMenuListAdapter extends BaseAdapter {

	/**
	 * Stays 0 until init runs, so getCount reports an empty list before setPressedId is called.
	 */
	private int itemCount;  /** item数量 */
	private List<Map<String, Object>> listItems; /** 菜单items */
	private LayoutInflater listInflater;
	/**
	 * Holds one flag per row; init and changeState each leave exactly one flag true.
	 */
	private boolean isPressed[]; /** 标记当前item是否被点击 */
	/**
	 * Row index of the page that hosts this menu. Clicks do not change it; only setPressedId does,
	 * and gotoActivity compares each click against it.
	 */
	private int pressedId;		 /** 被选择的item编号*/
	/**
	 * Filled by init, for example row 1 maps to PersonFavorableActivity; gotoActivity looks up the
	 * target screen here.
	 */
	private HashMap<Integer, Class<?>> classItems = new HashMap<Integer, Class<?>>(); /** 根据item编号 ，映射到具体的Class */
	private final int COUNT = 3;	/** 菜单项数量*/
	private Activity context;
	
	public NearbyOfficeMenuListAdapter(Activity context, int pressedId) {
		this.context = context;
		this.pressedId = pressedId;
	}
	
	/**
	 * 设置当前选择item号
	 * @param pressedId
	 */
	public void setPressedId(int pressedId) {
		// pressedId is assigned before init because init reads it to set the highlighted row.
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
			// 1.公司优惠 2.个人优惠 3.周边优惠
			if (i == 0) {
				map.put("menuIcon", R.drawable.menu_public_favorable);
				map.put("menuText", context.getText(R.string.public_favorable));
				classItems.put(i, PublicFavorableActivity.class);
			} else if (i == 1) {
				map.put("menuIcon", R.drawable.menu_person_favorable);
				map.put("menuText", context.getText(R.string.person_favorable));
				classItems.put(i, PersonFavorableActivity.class);
			} else if (i == 2) {
				map.put("menuIcon", R.drawable.menu_nearby_favorable);
				map.put("menuText", context.getText(R.string.nearby_favorable));
				classItems.put(i, NearbyFavorableActivity.class);
			}
			listItems.add(map);
			isPressed[i] = false;
		}
		// pressedId must be 0 to 2, or this index throws ArrayIndexOutOfBoundsException.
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

		// Rows are recycled: a new view is inflated only when none is passed in, and its child
		// views are cached in a Holder tag.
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
		// menuIcon holds a drawable resource id boxed as an Integer.
		holder.menuIcon.setBackgroundResource((Integer) listItems.get(position).get("menuIcon"));
		holder.menuText.setText((String) listItems.get(position).get("menuText"));

		// The background is reset on every bind, so a recycled view never keeps another row's
		// highlight.
		if (isPressed[position]) {
			convertView.setBackgroundResource(R.drawable.menu_pressed_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.lv_menu);
		}
		// A new listener is made on each bind so that it captures this row's position, not the one
		// from the view's earlier use.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The highlight flags change before navigation, and notifyDataSetInvalidated then
				// redraws every row with the new flags.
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
			// This cast needs the hosting Activity to be a NearbyFavorableActivity; clicking its
			// menuBtn toggles the menu panel.
			NearbyFavorableActivity activity = (NearbyFavorableActivity) context;
			activity.menuBtn.performClick();
		} else {
			Intent intent = new Intent();
			intent.setClass(context, classItems.get(position));
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_in, R.anim.push_out); 
			// Finishing the host means the new screen replaces it rather than stacking on top of
			// it.
			context.finish();
		}
	}

	private void changeState(int position) {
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

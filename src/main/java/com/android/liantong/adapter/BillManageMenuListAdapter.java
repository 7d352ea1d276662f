/*
 * Supplies the three entries of the bill-management slide menu, each with an icon, a text and a
 * target activity, and highlights the entry for the current screen. setPressedId must be called
 * before use, because init builds the lists and the inflater; until then getCount returns 0.
 * Tapping a row moves the highlight. If the row is the current screen, it toggles the host's menu
 * through BaseBillManageActivity; otherwise it starts the matching activity and finishes the
 * current one.
 */
package com.android.liantong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.activity.BaseBillManageActivity;
import com.android.liantong.activity.BillManageActivity;
import com.android.liantong.activity.BillRecommandActivity;
import com.android.liantong.activity.BillWarnActivity;
import com.android.liantong.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账单管理左滑菜单内部列表的适配类
 */
public class BillManageMenuListAdapter extends BaseAdapter {
	private List<Map<String,Object>> listItems;//存放菜单项的图标和文字
	private Activity context;
	private int pressedId;//选中项的ID
	private LayoutInflater listInflater;
	/**
	 * Maps a row index to the activity it opens; init puts the same three keys on every call, so
	 * repeated calls overwrite them rather than growing the map.
	 */
	private HashMap<Integer,Class<?>> classItems = new HashMap<Integer,Class<?>>();
	private boolean[] isPressed;//判断菜单是否被按下
	/**
	 * init fills data only for indexes 0 to 2, so this count and those branches must change
	 * together.
	 */
	private final int COUNT = 3;//菜单项的个数
	private int itemCount;
	
	/**
	 * Only stores the values; nothing is built until setPressedId runs init.
	 */
	public BillManageMenuListAdapter(Activity context,int pressedId){
		this.context = context;
		this.pressedId = pressedId;
	}
	
	public void setPressedId(int pressedId){
		this.pressedId = pressedId;
		init();
	}

	private void init(){
		itemCount = COUNT;//菜单项的个数
		listItems = new ArrayList<Map<String,Object>>();
		isPressed = new boolean[itemCount];
		
		for (int i = 0; i < itemCount; i++) {
			Map<String, Object> map = new HashMap<String, Object>();		
			if(i == 0) {
				map.put("menuIcon", R.drawable.menu_bill_warn);	//封装成HashMap，显示图片
				map.put("menuText", context.getText(R.string.bill_warn));	//封装成HashMap，显示文字
				classItems.put(i, BillWarnActivity.class);
			} else if(i == 1) {
				map.put("menuIcon", R.drawable.menu_bill_manage);
				map.put("menuText", context.getText(R.string.bill_manager));
				classItems.put(i, BillManageActivity.class);
			} else if(i == 2) {
				map.put("menuIcon", R.drawable.menu_recommand);
				map.put("menuText", context.getText(R.string.bill_recommand));
				classItems.put(i, BillRecommandActivity.class);
			}
			
			listItems.add(map);
			isPressed[i] = false;
		}
		
		// pressedId must be 0, 1 or 2, or this line throws ArrayIndexOutOfBoundsException.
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
		Holder holder;
		
		if(convertView == null) {
			holder = new Holder();
			
			convertView = listInflater.inflate(R.layout.item_menu_list, null);
			holder.menuIcon = (ImageView) convertView.findViewById(R.id.menuIcon);
			holder.menuText = (TextView) convertView.findViewById(R.id.menuText);
			holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.menuIcon.setBackgroundResource((Integer)listItems.get(position).get("menuIcon"));
		holder.menuText.setText((String)listItems.get(position).get("menuText"));
		
		// Exactly one row is true after init or changeState, so exactly one row gets the pressed
		// background.
		if(isPressed[position]) {
			convertView.setBackgroundResource(R.drawable.menu_pressed_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.lv_menu);
		}
		
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The highlight is moved before navigating, and notifyDataSetInvalidated then
				// makes the list rebuild its rows with the new background.
				changeState(position);
				gotoActivity(position);
				notifyDataSetInvalidated();
				
				// 向消息队列投递一个空任务
				Handler handler = new Handler();
			    Runnable runnable = new Runnable() { 
			        public void run() {
			        }
			    };
			    handler.post(runnable);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 根据position跳转到相应的菜单项
	 * @param position
	 */
    private void gotoActivity(int position) {
		// pressedId is the row for the screen that owns this menu. Tapping that row only calls
		// clickMenuBtn on the host's scroll view, which requires the hosting activity to be a
		// BaseBillManageActivity or the cast throws.
		if(pressedId == position) {
			//当position与选中的项相同时	
			BaseBillManageActivity activity = (BaseBillManageActivity) context;
			activity.getScrollView().clickMenuBtn();
		} else {
			// Any other row opens its activity with the push animation and finishes this one, so
			// back does not return to the previous bill screen.
			Intent intent = new Intent();
			intent.setClass(context, classItems.get(position));
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			context.finish();
		}
	}
	
	/**
     * 将背景修改
     * @param index
     */
	private void changeState(int index){
		// Clears every flag and then sets one, keeping a single highlighted row; index must be
		// within 0 to itemCount - 1.
		for (int i = 0; i < itemCount; i++) {
			isPressed[i] = false;
		}
		isPressed[index] = true;
	}

	public class Holder{
		ImageView menuIcon;
		TextView menuText;
		RelativeLayout layout_item;
	}
}

/*
 * Builds the side menu of favorable-offer screens and decides which rows a user sees: visitors get
 * two rows, while users and managers get three. setPressedId must be called before the list is
 * shown, because init runs only from there and fills listItems, isPressed and classItems and sets
 * itemCount; until then getCount returns 0. Tapping a row highlights it. If the row is the current
 * screen, the tap toggles the hosting screen's menu; otherwise it starts the row's activity and
 * finishes the host.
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

import com.android.liantong.activity.BaseFavorableActivity;
import com.android.liantong.activity.NearbyFavorableActivity;
import com.android.liantong.activity.PersonFavorableActivity;
import com.android.liantong.activity.PublicFavorableActivity;
import com.android.liantong.activity.R;
import com.android.liantong.utils.ConfigurationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavorableMenuListAdapter extends BaseAdapter{
	/**
	 * The three parallel arrays below are read by the same index i in init, so they must keep the
	 * same order and length.
	 */
	private final int COUNT = 3;
	private int[] menuIcons = {R.drawable.menu_public_favorable,
			R.drawable.menu_person_favorable,R.drawable.menu_nearby_favorable};
	private int[] menuTexts = {R.string.public_favorable,
			R.string.person_favorable,R.string.nearby_favorable};
	private boolean[] isPressed;
	private List<Map<String, Object>> listItems;
	private LayoutInflater listInflater;
	private int itemCount;
	private Activity context;
	@SuppressWarnings("rawtypes")
	private HashMap<Integer,Class> classItems = new HashMap<Integer,Class>();
	@SuppressWarnings("rawtypes")
	class Menu{
		private Class activity;
		private int menuIcon;
		private int menuText;
	}
	@SuppressWarnings("rawtypes")
	private Class[] classes = {
			PublicFavorableActivity.class,
			PersonFavorableActivity.class,
			NearbyFavorableActivity.class};
	/**
	 * Position of the row for the screen already showing. That row gets the pressed background,
	 * and gotoActivity compares against it to tell a tap on the current screen from a tap on
	 * another.
	 */
	private int pressedId;
	public FavorableMenuListAdapter(Activity context,int pressedId) {
		this.context = context;
		this.pressedId = pressedId;
	}
	public void setPressedId(int pressedId){
		this.pressedId = pressedId;
		init();
	}
	private void init(){
		int usertype = ConfigurationHelper.getUsertype(context);
		// A user type that matches none of these cases leaves itemCount at its previous value,
		// which starts at 0.
		switch (usertype) {
		case ConfigurationHelper.VISITOR:
			itemCount = COUNT-1;
			break;
		case ConfigurationHelper.USER:
		case ConfigurationHelper.MANAGER:
			itemCount = COUNT;
			break;
		}
		ArrayList<Menu> menus = new ArrayList<Menu>();
		for(int i = 0;i < menuIcons.length; i++){
			Menu menu = new Menu();
			menu.activity = classes[i];
			menu.menuIcon = menuIcons[i];
			menu.menuText = menuTexts[i];
			// Visitors drop index 1, so their menus list holds entries 0 and 2, and the visible
			// positions 0 and 1 map to the first and third activity.
			if(usertype == ConfigurationHelper.VISITOR && i == 1)
				continue;
			menus.add(menu);
		}
		
		listItems = new ArrayList<Map<String, Object>>();
		isPressed = new boolean[itemCount];
		for(int i = 0;i < itemCount;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			Menu menu = menus.get(i);
			map.put("menuIcon",menu.menuIcon);
			map.put("menuText", context.getText(menu.menuText));
			classItems.put(i, menu.activity);
			listItems.add(map);
			isPressed[i] = false;
		}
		// pressedId must be below itemCount. For a visitor, 1 marks the second visible row, and 2
		// would throw ArrayIndexOutOfBoundsException.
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
        if(convertView == null){
        	holder = new Holder();
            convertView = listInflater.inflate(R.layout.item_menu_list,null);  
            holder.menuIcon = (ImageView)convertView.findViewById(R.id.menuIcon);
            holder.menuText = (TextView)convertView.findViewById(R.id.menuText);
            holder.layout_item = (RelativeLayout)convertView.findViewById(R.id.layout_item);
            convertView.setTag(holder); 
        }else{
        	  holder = (Holder)convertView.getTag();	
        }
        holder.menuIcon.setBackgroundResource((Integer)listItems.get(position).get("menuIcon"));
        holder.menuText.setText((String)listItems.get(position).get("menuText"));
        // The background depends on the pressed flag, so it is set on every bind to replace
        // whatever a recycled row showed before.
        if(isPressed[position]){
            convertView.setBackgroundResource(R.drawable.menu_pressed_bg);
        }else{
        	convertView.setBackgroundResource(R.drawable.lv_menu);
        }
        // The listener captures this row's final position. It updates the flags before navigating,
        // then invalidates the data set so the rows redraw with the new highlight.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                changeState(position);
                gotoActivity(position);
                FavorableMenuListAdapter.this.notifyDataSetInvalidated();
                new Handler().post(new Runnable(){
                     @Override
                     public void run() {
                   }
               });
            }
        });
        return convertView;
    }
	
	@SuppressWarnings("unchecked")
	private void gotoActivity(int position){
		// The hosting activity must be a BaseFavorableActivity here, or the cast throws
		// ClassCastException.
		if(pressedId == position){
			BaseFavorableActivity activity = (BaseFavorableActivity)context;
			activity.getScrollView().clickMenuBtn();//点击按钮触发实现菜单的隐藏和打开
		}else{
			// Navigation replaces the screen: the target starts with the push animations, and the
			// current activity finishes, so it does not stay on the back stack.
			Intent intent = new Intent();  
			intent.setClass(context, classItems.get(position));
			context.startActivity(intent);  
			context.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			context.finish();
		}
	}
	private void changeState(int position){
		// Clears every flag and then sets one, so exactly one row shows as pressed after a tap.
		for(int j = 0;j < itemCount;j++){
			isPressed[j] = false;
		}
		isPressed[position] = true;
	}
	public class Holder{
        ImageView menuIcon;
        TextView menuText;
        RelativeLayout layout_item;
    }
	
}

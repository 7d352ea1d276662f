/*
 * Builds the four-row location menu. On a tap it tells the hosting LocationServerActivity which
 * kind of place to show, then toggles the host's menu. Rows and their pressed flags exist only
 * after setPressedId runs init; before that, getCount returns 0. Each row's data map carries an
 * icon, a label and a type constant that gotoActivity reads back, and at most one row is drawn
 * with the pressed background.
 */
package com.android.liantong.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.activity.LocationServerActivity;
import com.android.liantong.activity.NearbyFavorableActivity;
import com.android.liantong.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 位置服务菜单Adapter
 */
public class LocationServeMenuListAdapter extends BaseAdapter{
	private final int COUNT = 4;
	/**
	 * One flag per row, indexed by position; at most one of them is true.
	 */
	private boolean[] isPressed;
	private List<Map<String, Object>> listItems;
	private LayoutInflater listInflater;
	private int itemCount;
	private Activity context;
	private HashMap<Integer,Class<?>> classItems = new HashMap<Integer,Class<?>>();
	
	private int pressedId;//第一次打开的缺省菜单项
	public LocationServeMenuListAdapter(Activity context,int pressedId) {
		this.context = context;
		this.pressedId = pressedId;
	}
	public void setPressedId(int pressedId){
		this.pressedId = pressedId;
		init();
	}
	private void init(){
		// The four rows are fixed, so the loop index alone chooses the icon, label and type for
		// each position.
		itemCount = COUNT;
		listItems = new ArrayList<Map<String, Object>>();
		isPressed = new boolean[itemCount];
		for(int i = 0;i < itemCount;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			if (i==0) {
				map.put("menuIcon",R.drawable.menu_office);
				map.put("menuText", context.getText(R.string.nearby_office));
				map.put("type", LocationServerActivity.OFFICE);
				classItems.put(i, NearbyFavorableActivity.class);
			} else if(i==1){
				map.put("menuIcon",R.drawable.menu_wifi);
				map.put("menuText", context.getText(R.string.nearby_wifi));
				map.put("type", LocationServerActivity.WIFI);
				classItems.put(i, NearbyFavorableActivity.class);
			} else if(i==2){
				map.put("menuIcon",R.drawable.menu_store);
				map.put("menuText", context.getText(R.string.nearby_store));
				map.put("type", LocationServerActivity.STORE);
				classItems.put(i, NearbyFavorableActivity.class);
			} else if(i==3){
				map.put("menuIcon",R.drawable.menu_mall);
				map.put("menuText", context.getText(R.string.nearby_commercial));
				map.put("type", LocationServerActivity.MALL);
				classItems.put(i, NearbyFavorableActivity.class);
			}
			listItems.add(map);
			isPressed[i] = false;
		}
		// A pressedId of -1 leaves every row unpressed; any other value must be between 0 and 3,
		// or the array access throws.
		if(pressedId != -1)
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
        // Sets the label to 14 scaled pixels on every bind.
        holder.menuText.setTextSize(14f);
        // Set on every bind, because a recycled row may still carry the previous highlight.
        if (isPressed[position]){
            convertView.setBackgroundResource(R.drawable.menu_pressed_bg);
        } else {
        	convertView.setBackgroundResource(R.drawable.lv_menu);
        }
        // The listener keeps this row's final position. Flags are updated first, then the host is
        // told the new type, then the list is invalidated so the highlight moves.
        convertView.setOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View v) {
                changeState(position);
                gotoActivity(position);
                LocationServeMenuListAdapter.this.notifyDataSetInvalidated();
                new Handler().post(new Runnable(){
                     @Override
                     public void run() {
                    }
                });
           }
        });
        return convertView;
    }
	
	/**
	 * The host must be a LocationServerActivity. The type is read back through toString and
	 * Integer.valueOf, so the stored value must print as a decimal integer. updateLocation runs
	 * before the host's menuBtn is clicked programmatically.
	 */
	private void gotoActivity(int position){
			LocationServerActivity locationActivity = (LocationServerActivity) context;
			int type = Integer.valueOf(listItems.get(position).get("type").toString());
			locationActivity.updateLocation(type);
			locationActivity.menuBtn.performClick();//点击按钮触发实现菜单的隐藏和打开
	}
	/**
	 * Clears every flag before setting the tapped one, so only one row shows as pressed.
	 */
	private void changeState(int position){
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

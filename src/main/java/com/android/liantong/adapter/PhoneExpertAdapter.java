/*
 * Shows Courseware items as rows of title, courseware type name and time. update replaces the list
 * and notifies the view. getView inflates item_phone_base once per row and keeps the three
 * TextViews in a Holder on the view's tag. No listener is set here, so taps are handled by the
 * list, which can get the Courseware back through getItem.
 */
package com.android.liantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.liantong.activity.R;
import com.android.liantong.model.Courseware;

import java.util.ArrayList;

/**
 * 课件列表。行的点击由列表的OnItemClickListener处理。
 */
public class PhoneExpertAdapter extends BaseAdapter {

	private ArrayList<Courseware> infos = new ArrayList<Courseware>();
	private LayoutInflater mLayoutInflater;
	
	public PhoneExpertAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * 复制调用者的列表：调用者会在下次请求前清空它
	 */
	public void update(ArrayList<Courseware> infos){
		this.infos = new ArrayList<Courseware>(infos);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Courseware at that position, ready for a list click handler to cast back to
		// Courseware.
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so they shift whenever update changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.item_phone_base, null);
			holder = new Holder();
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		Courseware courseware = infos.get(position);
		holder.tv_title.setText(courseware.title);
		holder.tv_type.setText(courseware.coursewareTypeName);
		holder.tv_time.setText(courseware.time);
		return convertView;
	}
	
	class Holder{
		TextView tv_title;
		TextView tv_type;
		TextView tv_time;
	}
}

/*
 * Shows HolidayMessage items as rows of name and content. update swaps in a new list and notifies
 * the view. getView inflates item_holiday_sms once per row and keeps its two TextViews in a Holder
 * stored as the view's tag, so recycled rows only get their texts reset.
 */
package com.android.liantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.liantong.activity.R;
import com.android.liantong.model.HolidayMessage;

import java.util.ArrayList;

/**
 * 节日祝福短信列表
 */
public class HolidaySmsAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ArrayList<HolidayMessage> infos = new ArrayList<HolidayMessage>();

	public HolidaySmsAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 复制一份列表，调用者清空自己的列表不影响显示
	 */
	public void update(ArrayList<HolidayMessage> infos) {
		this.infos = new ArrayList<HolidayMessage>(infos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they stay stable only until the next update.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(R.layout.item_holiday_sms, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries a Holder, because every inflated row gets one before
			// it is first returned.
			holder = (Holder) convertView.getTag();
		}
		HolidayMessage holidayMessage = infos.get(position);
		holder.tv_title.setText(holidayMessage.name);
		holder.tv_content.setText(holidayMessage.content);
		return convertView;
	}

	class Holder {
		TextView tv_title;
		TextView tv_content;
	}
}

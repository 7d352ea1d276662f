/*
 * Shows QuickMessage items as rows of a title and an instruction line. update swaps in a new list
 * and notifies the view. getView inflates item_quick_message once per row and keeps its TextViews
 * in a Holder stored as the view's tag.
 */
package com.android.liantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.liantong.activity.R;
import com.android.liantong.model.QuickMessage;

import java.util.ArrayList;

/**
 * 快捷办理短信列表
 */
public class QuickMessageAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ArrayList<QuickMessage> infos = new ArrayList<QuickMessage>();

	public QuickMessageAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 复制一份列表，调用者清空自己的列表不影响显示
	 */
	public void update(ArrayList<QuickMessage> infos) {
		this.infos = new ArrayList<QuickMessage>(infos);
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
		// Ids are positions and change whenever update replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(R.layout.item_quick_message, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		QuickMessage quickMessage = infos.get(position);
		holder.tv_title.setText(quickMessage.title);
		// Builds the instruction from the item: for example, content "ABC" and phone "123" give
		// "编辑ABC发送到123", which tells the user to type the content and send it to that number.
		holder.tv_content.setText("编辑" + quickMessage.content + "发送到" + quickMessage.phone);
		return convertView;
	}

	class Holder {
		TextView tv_title;
		TextView tv_content;
	}
}

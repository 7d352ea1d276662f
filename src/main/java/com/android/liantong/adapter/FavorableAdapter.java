/*
 * Binds Favorable items to rows showing title, time, content and an optional picture, and opens a
 * detail screen chosen by the item's type when a row is tapped. update replaces the data and
 * refreshes the list. getView reuses rows through Holder and starts an AdapterItemDownloader only
 * when a row's picture URL differs from the one stored in the ImageView's tag. The downloader
 * receives this adapter so that it can refresh the list, which calls getView again for the same
 * rows.
 */
package com.android.liantong.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.liantong.activity.ExchangeDetailActivity;
import com.android.liantong.activity.FavorableDetailActivity;
import com.android.liantong.activity.R;
import com.android.liantong.image.core.AdapterItemDownloader;
import com.android.liantong.model.Favorable;

import java.util.ArrayList;

/** 优惠列表 */
public class FavorableAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<Favorable> favorables = new ArrayList<Favorable>();

	public FavorableAdapter(Context context) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/** 复制一份，调用者之后清空自己的列表不影响这里 */
	public void update(ArrayList<Favorable> favorables) {
		this.favorables = new ArrayList<Favorable>(favorables);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return favorables.size();
	}

	@Override
	public Object getItem(int position) {
		return favorables.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever update reorders, grows or shrinks the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(R.layout.item_favorable, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Favorable favorable = favorables.get(position);
		// A new listener is set on every bind, so a reused row always opens the item it now shows,
		// not the one it was first built for.
		convertView.setOnClickListener(new ItemOnClickListener(favorable));
		holder.tv_title.setText(favorable.title);
		holder.tv_time.setText(favorable.time);
		holder.tv_content.setText(favorable.content);
		// 图片下载完成后会刷新列表，同一行同一图片只请求一次
		if (TextUtils.isEmpty(favorable.picUrl)) {
			// An empty URL hides the picture and clears the tag. If the reused row later gets an
			// item with a picture, that URL then differs from the tag and is requested.
			holder.iv_icon.setVisibility(View.GONE);
			holder.iv_icon.setTag(null);
		} else if (!favorable.picUrl.equals(holder.iv_icon.getTag())) {
			holder.iv_icon.setTag(favorable.picUrl);
			holder.iv_icon.setImageDrawable(null);
			// The null drawable and grey background remove the previous item's picture from a
			// reused row while the new one is being fetched.
			holder.iv_icon.setBackgroundColor(0xffc5c2bb);
			holder.iv_icon.setVisibility(View.VISIBLE);
			new AdapterItemDownloader(context, this.getClass().getName(), favorable.picUrl, holder.iv_icon, this).request();
		}
		return convertView;
	}

	class ItemOnClickListener implements View.OnClickListener {
		private Favorable favorable;

		public ItemOnClickListener(Favorable favorable) {
			this.favorable = favorable;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Types 2 and 3 open FavorableDetailActivity and type 4 opens ExchangeDetailActivity;
			// any other type makes the tap do nothing. The chosen screen receives the item's type
			// and id as extras.
			switch (favorable.type) {
			case 2: // 优惠信息
			case 3: // 优惠资费
				intent.setClass(context, FavorableDetailActivity.class);
				break;
			case 4: // 兑换
				intent.setClass(context, ExchangeDetailActivity.class);
				break;
			default:
				return;
			}
			intent.putExtra("type", favorable.type);
			intent.putExtra("id", favorable.id);
			context.startActivity(intent);
		}
	}

	class Holder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_time;
		TextView tv_content;
	}
}

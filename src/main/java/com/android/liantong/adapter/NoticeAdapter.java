/*
 * Shows a mixed list in which each entry of infos is either a NoticeTitle section header or a
 * Notice item. Both kinds share one row layout, and getView shows only the part that matches the
 * object's type. Notice rows get an ItemOnClickListener that chooses the screen to open from
 * notice.type. A row's picture is fetched through AdapterItemDownloader, keyed by this adapter's
 * class name and the picture URL. update swaps in a new list and asks the view to redraw.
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
import com.android.liantong.activity.WebViewManagerActivity;
import com.android.liantong.image.core.AdapterItemDownloader;
import com.android.liantong.image.core.BaseImageDownloader;
import com.android.liantong.model.Notice;
import com.android.liantong.model.NoticeTitle;
import com.android.liantong.utils.IntentBuilder;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty, so getCount returns 0 until update supplies data.
	 */
	private ArrayList<Object> infos = new ArrayList<Object>();

	public NoticeAdapter(Context context) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show after the next notify. Passing
	 * null makes getCount throw NullPointerException.
	 */
	public void update(ArrayList<Object> infos) {
		this.infos = infos;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(R.layout.item_notice, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
			holder.layout_title = convertView.findViewById(R.id.layout_title);
			holder.layout_content = convertView.findViewById(R.id.layout_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Object object = infos.get(position);
		// Both parts are hidden first because a recycled view may still show the other kind of
		// row; an object of neither type leaves a blank row.
		holder.layout_title.setVisibility(View.GONE);
		holder.layout_content.setVisibility(View.GONE);

		if (object instanceof NoticeTitle) {
			holder.layout_title.setVisibility(View.VISIBLE);
			holder.layout_title.setBackgroundResource(R.drawable.small_title_bg);
			holder.tv_notice_title.setText(((NoticeTitle) object).title);
		} else if (object instanceof Notice) {
			Notice notice = (Notice) object;
			holder.layout_content.setVisibility(View.VISIBLE);
			holder.layout_content.setBackgroundResource(R.drawable.lv_item);
			// A new listener is bound on each call so that a recycled row opens the notice now
			// shown in it.
			ItemOnClickListener itemOnClickListener = new ItemOnClickListener(notice);
			holder.layout_content.setOnClickListener(itemOnClickListener);
			holder.tv_title.setText(notice.title);
			holder.tv_time.setText(notice.time);
			holder.tv_content.setText(notice.content);
			if (TextUtils.isEmpty(notice.picUrl)) {
				holder.iv_icon.setVisibility(View.GONE);
			} else {
				holder.iv_icon.setVisibility(View.VISIBLE);
			}
			// The grey color is the icon's background while no image is set.
			holder.iv_icon.setBackgroundColor(0xffc5c2bb);
			if (!TextUtils.isEmpty(notice.picUrl)) {
				// A download starts only when this URL is not yet recorded for this adapter's
				// class name; when it is already recorded, the icon is hidden.
				if (!BaseImageDownloader.isContainUrl(this.getClass().getName(), notice.picUrl)) {
					BaseImageDownloader imageDownloader = new AdapterItemDownloader(context, this.getClass().getName(), notice.picUrl, holder.iv_icon, this);
					imageDownloader.request();
				} else {
					holder.iv_icon.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	class ItemOnClickListener implements View.OnClickListener {
		private Notice notice;

		public ItemOnClickListener(Notice notice) {
			this.notice = notice;
		}

		@Override
		public void onClick(View v) {
			// Types not listed below do nothing when tapped.
			switch (notice.type) {
			case Notice.AD: // web
				// Opens the web screen in AD mode, passing the notice's url and title as extras.
				Intent webIntent = new IntentBuilder(context, WebViewManagerActivity.class).build().putExtra("flag", WebViewManagerActivity.AD);
				webIntent.putExtra("url", notice.url);
				webIntent.putExtra("title", notice.title);
				context.startActivity(webIntent);
				break;
			// Both offer types open the same detail screen, which tells them apart by the "type"
			// extra and loads the entry by "id".
			case Notice.PUBLIC_FAVORABLE: // 优惠信息
			case Notice.PERSON_FAVORABLE: // 优惠资费

				Intent favIntent = new Intent();
				favIntent.setClass(context, FavorableDetailActivity.class);
				favIntent.putExtra("type", notice.type);
				favIntent.putExtra("id", notice.id);
				context.startActivity(favIntent);
				break;
			case Notice.UN_EXCHANGE: // 兑换

				// Exchange notices open ExchangeDetailActivity with the same "type" and "id"
				// extras.
				Intent intent = new Intent();
				intent.setClass(context, ExchangeDetailActivity.class);
				intent.putExtra("type", notice.type);
				intent.putExtra("id", notice.id);
				context.startActivity(intent);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Caches the row's child views so that recycled rows skip the findViewById lookups.
	 */
	class Holder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_time;
		TextView tv_content;
		ImageView iv_type;
		TextView tv_type;
		TextView tv_notice_title;

		View layout_title;
		View layout_content;
	}
}

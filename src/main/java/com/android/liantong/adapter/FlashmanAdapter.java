/*
 * Lists courseware categories by name, each with an optional icon, and opens the expert screen for
 * the tapped category. update swaps in a new list and triggers a redraw. getView binds each row
 * and, when the category has an image URL, starts a download through AdapterItemDownloader. The
 * download is keyed by this adapter's class name and is given the icon view and the adapter
 * itself.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.activity.PhoneExpertActivity;
import com.android.liantong.activity.R;
import com.android.liantong.image.core.AdapterItemDownloader;
import com.android.liantong.image.core.BaseImageDownloader;
import com.android.liantong.model.CoursewareType;
import com.android.liantong.utils.IntentBuilder;

import java.util.ArrayList;

public class FlashmanAdapter extends BaseAdapter {

	private ArrayList<CoursewareType> infos = new ArrayList<CoursewareType>();
	private LayoutInflater mLayoutInflater;
	private Context context;
	
	public FlashmanAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void update(ArrayList<CoursewareType> infos){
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
		Holder holder;
		// Child views are looked up once per inflated row and kept in the Holder tag for recycled
		// rows.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.item_flashman, null);
			holder = new Holder();
			holder.layout_item = (RelativeLayout)convertView.findViewById(R.id.layout_item);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.iv_type = (ImageView)convertView.findViewById(R.id.iv_type);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		CoursewareType coursewareType = infos.get(position);
		// A new listener is created on each bind, so a recycled row opens the category it
		// currently shows, not the one it was first built for.
		ItemOnClickListener itemOnClickListener = new ItemOnClickListener(coursewareType);
		holder.layout_item.setOnClickListener(itemOnClickListener);
		holder.tv_title.setText(coursewareType.name);
		// The icon is shown only when an image URL exists; a null or empty URL hides it.
		if(TextUtils.isEmpty(coursewareType.imgUrl)){
			holder.iv_type.setVisibility(View.GONE);
		}else{
			holder.iv_type.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(coursewareType.imgUrl)){
			System.out.println("-----");
			// A download request is made only when isContainUrl returns false for this class name
			// and URL; otherwise the icon is hidden again.
			if(!BaseImageDownloader.isContainUrl(getClass().getName(), coursewareType.imgUrl)){
				BaseImageDownloader imageDownloader = new AdapterItemDownloader(context, getClass().getName(), coursewareType.imgUrl, holder.iv_type, this);
				imageDownloader.request();
			}else{
				holder.iv_type.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	
	
	class Holder{
		RelativeLayout layout_item;
		TextView tv_title;
		ImageView iv_type;
	}
	
	/**
	 * Holds the category captured at bind time; onClick sends its id as parentCourseTypeId and its
	 * name as extras to PhoneExpertActivity.
	 */
	class ItemOnClickListener implements View.OnClickListener{
		private CoursewareType coursewareType;
		public ItemOnClickListener(CoursewareType coursewareType){
			this.coursewareType = coursewareType;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new IntentBuilder(context, PhoneExpertActivity.class).build();
			intent.putExtra("parentCourseTypeId", coursewareType.id);
			intent.putExtra("name", coursewareType.name);
			context.startActivity(intent);
		}
		
	}
	
}

/*
 * Shows one row per monthly usage item of a bill: a two-part colored title with the plan total, a
 * four-part colored detail line with the used and remaining amounts, an icon, and a progress bar.
 * Callers replace the whole list through update, which also triggers a redraw. getView then works
 * out the remaining amount and remaining percent from each item's total and used fields, and picks
 * the unit suffix by matching the item title against six fixed strings. Row views are recycled
 * through a Holder kept in the view tag.
 */
package com.android.liantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.liantong.activity.R;
import com.android.liantong.model.BillMonthDetailItem;
import com.android.liantong.utils.SpannableStringUtil;

import java.util.ArrayList;

public class BillWarnAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before the first update; update stores the caller's list
	 * object itself, not a copy.
	 */
	private ArrayList<BillMonthDetailItem> infos = new ArrayList<BillMonthDetailItem>();
	private LayoutInflater mLayoutInflater;
	public BillWarnAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the backing list and makes the attached list view rebuild its rows; passing null
	 * makes the next getCount throw NullPointerException.
	 */
	public void update(ArrayList<BillMonthDetailItem> infos){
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
		// On first use the row layout is inflated and its child views are looked up once into a
		// Holder; recycled rows reuse that Holder from the tag, so findViewById is not repeated on
		// every bind.
		if(convertView==null){
			holder = new Holder();
			convertView = mLayoutInflater.inflate(R.layout.item_bill_warn, null);
			holder.packageImg = (ImageView) convertView.findViewById(R.id.iv_package_icon);
			holder.packageTitle = (TextView) convertView.findViewById(R.id.tv_package_title);
			holder.packageDetail = (TextView) convertView.findViewById(R.id.tv_package_detail);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
			holder.layout_item = convertView.findViewById(R.id.layout_item);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		holder.layout_item.setBackgroundResource(R.drawable.bill_warn_item_bg);
		BillMonthDetailItem item = infos.get(position);
		// Both values stay 0 when total equals used. Example: total 100 and used 30 give remaining
		// 70 and 100 - round(30.0) = 70 percent; used 120 gives -20 for both, which the clamps
		// below turn into 0.
		int remaining = 0;
		int remainingPercent = 0;
		if(item.total-item.used != 0){
			remaining = item.total-item.used;
			// With total 0 and a nonzero used, the float division yields infinity and Math.round
			// returns Integer.MAX_VALUE, so the percent goes negative and is clamped to 0.
			remainingPercent = 100-Math.round(((float)item.used/item.total)*100);
			remaining = remaining<0?0:remaining;
			remainingPercent = remainingPercent<0?0:remainingPercent;
		}
		
		// The two colors alternate by segment index. This places the total in the title, and the
		// used and remaining amounts in the detail line, at the positions of the second color.
		int tips[] = {0xFF808080, 0xFFDC5301};
		int tips2[] = {0xFF808080, 0xFFDC5301, 0xFF808080, 0xFFDC5301, 
				0xFF808080, 0xFFDC5301};
		// The title text alone selects the unit label added to total, used and remaining, and the
		// six branches differ only in that suffix. An item whose title matches none of them leaves
		// the title, detail and icon views as they were.
		if(item.title.equals("语音通话时长")){
			String[] titles = {item.title+"：",item.total+"分钟"};
			SpannableStringUtil.setTextViewColorString(holder.packageTitle, titles, tips);
			
			holder.packageImg.setImageResource(item.iconRes);
			
			String[] details = {"本月已使用",item.used+"分钟",", 剩余",remaining+"分钟("+remainingPercent+"%)"};
			SpannableStringUtil.setTextViewColorString(holder.packageDetail, details, tips2);
			
		}else if(item.title.equals("3G上网流量")){
			String[] titles = {item.title+"：",item.total+"MB"};
			SpannableStringUtil.setTextViewColorString(holder.packageTitle, titles, tips);
			holder.packageImg.setImageResource(item.iconRes);
			String[] details = {"本月已使用",item.used+"MB", ", 剩余",remaining+"MB("+remainingPercent+"%)"};
			SpannableStringUtil.setTextViewColorString(holder.packageDetail, details, tips2);
		}else if(item.title.equals("短信套餐")){
			String[] titles = {item.title+"：",item.total+"条"};
			SpannableStringUtil.setTextViewColorString(holder.packageTitle, titles, tips);
			holder.packageImg.setImageResource(item.iconRes);
			String details[] = {"本月已使用",item.used+"条", ", 剩余", remaining+"条("+remainingPercent+"%)"};
			SpannableStringUtil.setTextViewColorString(holder.packageDetail, details, tips2);
		}else if(item.title.equals("可视通话时长")){
			String titles[] = {item.title+"：",item.total+"分钟"};
			SpannableStringUtil.setTextViewColorString(holder.packageTitle, titles, tips);
			holder.packageImg.setImageResource(item.iconRes);
			String details[] = {"本月已使用",item.used+"分钟", ", 剩余", remaining+"分钟("+remainingPercent+"%)"};
			SpannableStringUtil.setTextViewColorString(holder.packageDetail, details, tips2);
		}else if(item.title.equals("M值")){
			String titles[] = {item.title+"：",item.total+"M"};
			SpannableStringUtil.setTextViewColorString(holder.packageTitle, titles, tips);
			holder.packageImg.setImageResource(item.iconRes);
			String details[] = {"本月已使用",item.used+"M", ", 剩余", remaining+"M("+remainingPercent+"%)"};
			SpannableStringUtil.setTextViewColorString(holder.packageDetail, details, tips2);
		}else if(item.title.equals("T值")){
			String titles[] = {item.title+"：",item.total+"T"};
			SpannableStringUtil.setTextViewColorString(holder.packageTitle, titles, tips);
			holder.packageImg.setImageResource(item.iconRes);
			String details[] = {"本月已使用",item.used+"T", ", 剩余", remaining+"T("+remainingPercent+"%)"};
			SpannableStringUtil.setTextViewColorString(holder.packageDetail, details, tips2);
		}
		// The bar's maximum is the plan total and its progress is the used amount, so it fills by
		// the used share rather than the remaining share shown in the text.
		holder.progressBar.setMax(item.total);
		holder.progressBar.setProgress(item.used);
		return convertView;
	}

	
	/**
	 * Caches the row's child views; one instance lives in the tag of each inflated row.
	 */
	class Holder{
		TextView packageTitle; 
	    ImageView  packageImg; 
	    TextView packageDetail; 
	    ProgressBar progressBar;
	    View layout_item;
	}
}

/*
 * Fills a ListView with one row per Bill, showing the month, cash, cash minus pay, and pay. update
 * swaps in a new list and redraws, and getView reuses row views through a tag-held Holder.
 */
package com.android.liantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.liantong.activity.R;
import com.android.liantong.model.Bill;

import java.util.ArrayList;

public class BillManageAdapter extends BaseAdapter{
	/**
	 * Starts empty, so getCount is 0 until update is called.
	 */
	private ArrayList<Bill> infos = new ArrayList<Bill>();
	private LayoutInflater mLayoutInflater;
	
	public BillManageAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public void update(ArrayList<Bill> infos) {
		// Keeps the caller's list itself rather than a copy, so later changes by the caller appear
		// on the next redraw; a null list would make getCount throw.
		this.infos = infos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		// A new row is inflated only when no recycled view is offered; otherwise its Holder is
		// reused, avoiding repeated findViewById calls.
		if(convertView == null) {
			holder = new Holder();
			
			convertView = mLayoutInflater.inflate(R.layout.item_bill_manage, null);
			
			holder.billMonth = (TextView) convertView.findViewById(R.id.tv_bill_manage_month);
			holder.tv_bill_manage_cash = (TextView) convertView.findViewById(R.id.tv_bill_manage_cash);
			holder.tv_bill_manage_return = (TextView) convertView.findViewById(R.id.tv_bill_manage_return);
			holder.tv_bill_manage_pay = (TextView) convertView.findViewById(R.id.tv_bill_manage_pay);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		Bill bill = infos.get(position);
		holder.billMonth.setText(bill.month);
		holder.tv_bill_manage_cash.setText(bill.cash + "");
		// For example, cash 100 and pay 80 shows 20 in this column.
		holder.tv_bill_manage_return.setText((bill.cash - bill.pay) + "");
		holder.tv_bill_manage_pay.setText(bill.pay + "");
		return convertView;
	}
	
	class Holder {
		TextView billMonth;
		TextView tv_bill_manage_cash;
		TextView tv_bill_manage_return;
		TextView tv_bill_manage_pay;
	}
	
}

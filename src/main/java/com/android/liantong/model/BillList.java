/*
 * Bill line holder that can be passed between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, because a parcel is read back
 * by position.
 */
package com.android.liantong.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BillList implements  Parcelable {
	public String id;
	public String moneyId;
	public String bill_content;
	public double amount;
	public String settleAmount;
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		// If a field is added here, it must also be read at the same position in BillList(Parcel).
		dest.writeString(id);
		dest.writeString(moneyId);
		dest.writeString(bill_content);
		dest.writeDouble(amount);
		dest.writeString(settleAmount);
	}
	
	/**
	 * Lets the platform rebuild single objects and arrays from a parcel.
	 */
	public static final Parcelable.Creator<BillList> CREATOR = new Parcelable.Creator<BillList>() {
		@Override
		public BillList[] newArray(int size)
		{
			return new BillList[size];
		}
		
		@Override
		public BillList createFromParcel(Parcel source)
		{
			return new BillList(source);
		}
	};
	public BillList()
	{
		
	}
	/**
	 * Reads the fields in the order writeToParcel wrote them.
	 */
	public BillList(Parcel in)
	{
		id = in.readString();
		moneyId = in.readString();
		bill_content = in.readString();
		amount = in.readDouble();
		settleAmount = in.readString();
	}
	
}

/*
 * Message record that can be passed between components as a Parcelable. All five fields are
 * strings, written and read back in the same fixed order.
 */
package com.android.liantong.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SmsList implements Parcelable {
	public String id;
	public String detail_content;
	public String detail_msg;
	public String sms_content;
	public String sms_phone;
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		// The order here must match SmsList(Parcel), since values are read back by position.
		dest.writeString(id);
		dest.writeString(detail_content);
		dest.writeString(detail_msg);
		dest.writeString(sms_content);
		dest.writeString(sms_phone);
	}
	
	/**
	 * Used by the platform to rebuild SmsList objects and arrays from a parcel.
	 */
	public static final Parcelable.Creator<SmsList> CREATOR = new Parcelable.Creator<SmsList>() {
		@Override
		public SmsList[] newArray(int size)
		{
			return new SmsList[size];
		}
		
		@Override
		public SmsList createFromParcel(Parcel source)
		{
			return new SmsList(source);
		}
	};
	public SmsList()
	{
		
	}
	/**
	 * Reads the five strings in the order writeToParcel wrote them.
	 */
	public SmsList(Parcel in)
	{
		id = in.readString();
		detail_content = in.readString();
		detail_msg = in.readString();
		sms_content = in.readString();
		sms_phone = in.readString();
	}
}

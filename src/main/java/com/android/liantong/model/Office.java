/*
 * Office record that can be passed between components as a Parcelable, with seven strings followed
 * by an int status. The write order and the Parcel constructor's read order must stay identical.
 */
package com.android.liantong.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Office implements Parcelable
{
	public String id;
	public String name;
	public String companyName;
	public String address;
	public String tel;
	/**
	 * Coordinates are stored as text and are not parsed by this class.
	 */
	public String coordinate_x;
	public String coordinate_y;
	
	public int favorStatus;
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		// Writes seven strings first and then favorStatus. The Parcel constructor relies on this
		// exact order.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(companyName);
		dest.writeString(address);
		dest.writeString(tel);
		dest.writeString(coordinate_x);
		dest.writeString(coordinate_y);
		dest.writeInt(favorStatus);
	}
	
	/**
	 * Lets the platform recreate Office objects and arrays from a parcel.
	 */
	public static final Parcelable.Creator<Office> CREATOR = new Parcelable.Creator<Office>() {
		@Override
		public Office[] newArray(int size)
		{
			return new Office[size];
		}
		
		@Override
		public Office createFromParcel(Parcel source)
		{
			return new Office(source);
		}
	};
	public Office()
	{
		
	}
	/**
	 * Reads in the same order as writeToParcel; reading the int earlier would shift every field
	 * after it.
	 */
	public Office(Parcel in)
	{
		id = in.readString();
		name = in.readString();
		companyName = in.readString();
		address = in.readString();
		tel = in.readString();
		coordinate_x = in.readString();
		coordinate_y = in.readString();
		favorStatus = in.readInt();
	}
}

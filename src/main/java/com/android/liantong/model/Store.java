/*
 * Store record that can be passed between components as a Parcelable, with seven strings followed
 * by an int status. writeToParcel and the Parcel constructor must keep their field order
 * identical.
 */
package com.android.liantong.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Store implements Parcelable
{
	public String id;
	public String name;
	public String businessName;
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
		// Writes seven strings and then favorStatus; the Parcel constructor reads them in this
		// same sequence.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(businessName);
		dest.writeString(address);
		dest.writeString(tel);
		dest.writeString(coordinate_x);
		dest.writeString(coordinate_y);
		dest.writeInt(favorStatus);
	}
	
	/**
	 * Lets the platform recreate Store objects and arrays from a parcel.
	 */
	public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
		@Override
		public Store[] newArray(int size)
		{
			return new Store[size];
		}
		
		@Override
		public Store createFromParcel(Parcel source)
		{
			return new Store(source);
		}
	};
	public Store()
	{
		
	}
	/**
	 * Reads in write order; any field added to writeToParcel needs a read at the same position
	 * here.
	 */
	public Store(Parcel in)
	{
		id = in.readString();
		name = in.readString();
		businessName = in.readString();
		address = in.readString();
		tel = in.readString();
		coordinate_x = in.readString();
		coordinate_y = in.readString();
		favorStatus = in.readInt();
	}
}

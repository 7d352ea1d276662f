/*
 * Plain data record for one Wi-Fi spot that can travel in an Intent or Bundle as a Parcelable.
 * CREATOR rebuilds it through the Parcel constructor. describeContents returns 0 because only
 * strings are written.
 */
package com.android.liantong.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable Wi-Fi spot record. The Parcel constructor must read the seven strings in the same order
 * writeToParcel writes them. The coordinates are kept as strings.
 */
public class Wifi implements Parcelable
{
	public String id;
	public String name;
	public String address;
	public String tel;
	public String note;
	public String coordinate_x;
	public String coordinate_y;

	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(tel);
		dest.writeString(note);
		dest.writeString(coordinate_x);
		dest.writeString(coordinate_y);
	}
	
	/**
	 * Android finds this public static field by name when unparcelling; newArray only sizes an
	 * array, and createFromParcel hands the work to Wifi(Parcel).
	 */
	public static final Parcelable.Creator<Wifi> CREATOR = new Parcelable.Creator<Wifi>() {
		@Override
		public Wifi[] newArray(int size)
		{
			return new Wifi[size];
		}
		
		@Override
		public Wifi createFromParcel(Parcel source)
		{
			return new Wifi(source);
		}
	};
	/**
	 * No-argument constructor for filling a record field by field, as WifiListRequest does.
	 */
	public Wifi()
	{
		
	}
	/**
	 * Used by CREATOR; keep the read order in step with writeToParcel.
	 */
	public Wifi(Parcel in)
	{
		id = in.readString();
		name = in.readString();
		address = in.readString();
		tel = in.readString();
		note = in.readString();
		coordinate_x = in.readString();
		coordinate_y = in.readString();
	}
}

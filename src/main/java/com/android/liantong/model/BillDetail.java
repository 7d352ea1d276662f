/*
 * Plain holder for one named bill item for a month and phone, kept both as text and as a number.
 */
package com.android.liantong.model;

public class BillDetail 
{
	public String item;
	public String month;
	public String stringValue;
	public float value;
	public String phone;
}

/*
 * Plain holder for a phone's monthly account summary, with plan totals and amounts used so far.
 */
package com.android.liantong.model;

public class BillMonthDetail 
{
	public String phone;
	public String month;
	public String balance;
	public String credit;
	public String customname;
	public String integralScore;
	public String promptMsg;
	public String product;
	
	/**
	 * Each Total field pairs with the Used field of the same prefix below.
	 */
	public float vPhoneTotal;
	public float callTotal;
	public float netTotal;
	public int msgTotal;
	public int tTotal;
	public int mTotal;
	
	public float vPhoneUsed;
	public float callUsed;
	public float netUsed;
	public int msgUsed;
	public int tUsed;
	public int mUsed;
}

/*
 * Plain holder for one month's bill amounts tied to a phone number.
 */
package com.android.liantong.model;

public class Bill {
	public String month;
	public float cash;
	public String phone;
	public float pay;
}

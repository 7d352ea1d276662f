/*
 * Plain holder for one row of monthly detail: title, icon resource, total and used.
 */
package com.android.liantong.model;

public class BillMonthDetailItem {
	public String title;
	public int iconRes;
	public int total;
	public int used;
}

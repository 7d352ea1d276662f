/*
 * Plain holder for one recommendation row: an icon resource, a title and a value.
 */
package com.android.liantong.model;

public class BillRecommandItem 
{
	public int iconRes;
	public String title;
	public String value;
}

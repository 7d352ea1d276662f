/*
 * Plain holder for a holiday message and whether it has been collected.
 */
package com.android.liantong.model;

public class HolidayMessage
{
	public String holidayName;
	public String content;
	public String name;
	public String id;
	public String note;
	public String holidayId;
	public int collected; // 是否收藏，0:未收藏 1：已收藏
}

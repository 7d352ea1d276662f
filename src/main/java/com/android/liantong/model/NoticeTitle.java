/*
 * Holds a single title string, which is set only through the constructor.
 */
package com.android.liantong.model;

public class NoticeTitle 
{
	public String title;
	public NoticeTitle(String title)
	{
		this.title = title;
	}
}

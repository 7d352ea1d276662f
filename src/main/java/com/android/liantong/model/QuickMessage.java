/*
 * Plain holder for a preset message's id, title, content, phone and position.
 */
package com.android.liantong.model;

public class QuickMessage
{
	public String id;
	public String title;
	public String content;
	public String phone;
	public int index;
}

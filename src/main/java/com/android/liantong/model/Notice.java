/*
 * Notice record whose type is one of the integer constants below.
 */
package com.android.liantong.model;

public class Notice 
{
	//0:初始状态无用
	public static final  int AD = 1;
	public static final int PUBLIC_FAVORABLE = 2;
	public static final int PERSON_FAVORABLE = 3;
	public static final int UN_EXCHANGE = 4;

	/**
	 * Title and content default to an empty string rather than null; the other strings start as
	 * null.
	 */
	public String title ="";
	public String content = "";
	public String time;
	public String picUrl;
	public String id;
	public int type;
	public int index;
	public String url;
}

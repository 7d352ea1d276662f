/*
 * Courseware item that can be written with Java serialization, with text, a time, picture entries,
 * a video link, a detail link and type information.
 */
package com.android.liantong.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Courseware implements Serializable
{
	/**
	 * A fixed UID lets stored instances be read back after compatible field changes.
	 */
	private static final long serialVersionUID = -643326048346215566L;
	public String id;
	public String type;
	public String title;
	public String content;
	public String time;
	public ArrayList<PicUrls> picUrls = new ArrayList<PicUrls>();
	public String videoUrl;
	public String detailUrl;
	public String coursewareTypeName;
	public String coursewareTypeId;
	public int index;
	public long coursewareId;
}

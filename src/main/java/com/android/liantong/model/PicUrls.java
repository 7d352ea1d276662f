/*
 * Plain holder for a picture URL and its width and height.
 */
package com.android.liantong.model;

public class PicUrls {
	public String picUrl;
	public int width;
	public int height;
}

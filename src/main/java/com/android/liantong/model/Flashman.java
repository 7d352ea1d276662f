/*
 * Plain holder for a resource id, a title and a first-item flag.
 */
package com.android.liantong.model;

public class Flashman {
	public int res;
	public String title;
	public boolean isFirst;
}

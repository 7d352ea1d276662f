/*
 * Plain holder for an offer category's id and name.
 */
package com.android.liantong.model;

public class FavorableType 
{
	public String id;
	public String name;
}

/*
 * Plain holder for a company name and its id.
 */
package com.android.liantong.model;

public class Company 
{
	public String name;
	public String id;
}

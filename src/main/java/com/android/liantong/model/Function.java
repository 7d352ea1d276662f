/*
 * Plain holder for a function entry's id, code, name and type.
 */
package com.android.liantong.model;

public class Function {
	public String id;
	public String code;
	public String name;
	public String type;
}

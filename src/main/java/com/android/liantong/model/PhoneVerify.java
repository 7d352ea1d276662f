/*
 * Plain holder for a verification id and a prefix string.
 */
package com.android.liantong.model;

public class PhoneVerify 
{
	public String id;
	public String prefix;//成功多前缀
}

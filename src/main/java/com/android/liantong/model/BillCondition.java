/*
 * Plain holder for one month's usage of local calls, non-local calls, messages and data.
 */
package com.android.liantong.model;

public class BillCondition
{
	 public String month;
	 public float callLocalUse;
	 public float callNonLocalUse;
	 public int msgUse;
	 public float netUse;
}

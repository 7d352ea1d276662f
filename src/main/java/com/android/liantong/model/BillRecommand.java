/*
 * Package-private holder for a recommendation text, its link and a list of usage records.
 */
package com.android.liantong.model;

import java.util.ArrayList;

class BillRecommand 
{
	public String phone;
	public String content;
	public String dealUrl;
	public ArrayList<BillCondition> billConditions = new ArrayList<BillCondition>();
}

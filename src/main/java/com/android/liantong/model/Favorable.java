/*
 * Broad holder for one offer record, covering its text, dates, exchange information and related
 * message, bill, company, office, business and store lists.
 */
package com.android.liantong.model;

import java.util.ArrayList;

public class Favorable 
{
	public String id;
	public String title;
	public String content;
	public String detail; //收藏优惠详情
	
	public String desc;
	public String order;
    public String ordered;
	public String time;
	public String picUrl;
	public int index;
	public String phone;
	public String favorableTypeId;
	public String favorableTypeName;
	public String activityType;
	public int type;
	public String EXCHANGE_NAME;
	public String EXCHANGE_DATE;
	public String INVALID_DATE;
	public String STANDARD_NAME;
	public String START_DATE;
	public String dialogMsg;
	public String dialogMsg_error;
	public String url;
	public String note; 
	
	/**
	 * Every list starts empty, not null, so readers can iterate over it without a null check.
	 */
	public ArrayList<SmsList> smsList = new ArrayList<SmsList>();
	public ArrayList<BillList> billList = new ArrayList<BillList>();
	public ArrayList<Company> companys = new ArrayList<Company>();
	public ArrayList<Office> offices = new ArrayList<Office>();
	public ArrayList<Business> businesses = new ArrayList<Business>();
	public ArrayList<Store> stores = new ArrayList<Store>();
}

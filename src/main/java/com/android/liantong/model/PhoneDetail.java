/*
 * Plain holder for a phone's product, customer type, opening details and credit information.
 */
package com.android.liantong.model;

public class PhoneDetail 
{
	public String phone;
	public String user_id;
	public String PRODUCT_ID;
	public String PRODUCT_NAME;
	public String PRODUCT_EXPLAIN;
	public String CUST_TYPE;
	public String USER_TYPE;
	public String BRAND_CODE;//用户类型
	public String OPEN_DATE;//入网时间
	public String OPEN_DEPART;//入网营业厅
	public String CREDIT_CLASS;//星级
	public String CUST_NAME; //星级级别名称
	public String CREDIT_VALUE; //信用值
}

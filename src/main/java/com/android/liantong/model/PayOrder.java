/*
 * Plain holder for a completed payment order's ids, amount, times, merchant, terminal and
 * transaction serial number, all kept as strings.
 */
package com.android.liantong.model;

public class PayOrder 
{
	public String id;
	public String orderId;
	public String accountNumber;
	public String amount;
	public String submitTime;
	public String settleDate;
	public String generateTime;
	public String merchartName;
	public String merchartId;
	public String terminalId;
	public String transSerialNumber;
	
}

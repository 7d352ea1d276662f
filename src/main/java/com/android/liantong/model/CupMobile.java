/*
 * Plain holder for the fields of a payment transaction request: merchant and terminal ids, order,
 * amount, currency, result URL and sender signature.
 */
package com.android.liantong.model;

public class CupMobile 
{
	public String version;
	public String transactionType;
	public String merchantId;
	public String merchantName;
	public String merchantCountry;
	public String terminalId;
	public String orderId;
	public String submitTime;
	public long transAmount;
	public String currency;
	public String resultURL;
	public String senderSignature;
}

/*
 * Plain holder for an id, an amount and a rebate, both as doubles.
 */
package com.android.liantong.model;

public class PayRebate {
	public String id;
	public double amount;
	public double rebate;
}

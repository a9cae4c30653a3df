/*
 * A plain holder for a tax value and a currency label; tax reads 0 and currency null until they
 * are set.
 */
package com.obdavel.sabrine.database.dto;

/**
 * The shop's tax and currency.
 */
public class Setting {

	private double tax;
	private String currency;

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}

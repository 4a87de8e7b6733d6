/*
 * Pairs a type with a rate, both kept as Strings, so the rate is never parsed here.
 */
package com.kg.kgj.entity;

public class Rate {
	private String type;
	private String rate;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}
}

/*
 * Wraps one month String, null until setMonth is called.
 */
package com.kg.kgj.entity;

public class AllMonth {
	private String month;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}

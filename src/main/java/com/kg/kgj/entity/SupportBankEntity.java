/*
 * Pairs a bankcode with a bankName, both Strings null until set and returned unchanged.
 */
package com.kg.kgj.entity;

public class SupportBankEntity {
	private String bankcode;
	private String bankName;

	public String getBankcode() {
		return bankcode;
	}

	public void setBankcode(String bankcode) {
		this.bankcode = bankcode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}

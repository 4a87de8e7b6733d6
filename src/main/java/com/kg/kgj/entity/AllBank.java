/*
 * Holds cardName and bankId as Strings, exposed through getters only.
 */
package com.kg.kgj.entity;

public class AllBank {
	private String cardName;
	private String bankId;

	public String getCardName() {
		return cardName;
	}

	public String getBankId() {
		return bankId;
	}
}

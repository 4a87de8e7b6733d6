/*
 * Holds four String values for one card: bankId, cardname, cardnum and cardId. Setters store the
 * value as given and getters return it unchanged; cardnum is text, so leading zeros survive.
 */
package com.kg.kgj.entity;

public class BankCards {
	private String bankId;
	private String cardname;
	private String cardnum;
	private String cardId;

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
}

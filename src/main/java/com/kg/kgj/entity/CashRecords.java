/*
 * Holds five String values for one record: behavier, money, time, type and ptname. money and time
 * stay as text exactly as set, with no number or date parsing.
 */
package com.kg.kgj.entity;

public class CashRecords {
	private String behavier;
	private String money;
	private String time;
	private String type;
	private String ptname;

	public String getBehavier() {
		return behavier;
	}

	public void setBehavier(String behavier) {
		this.behavier = behavier;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPtname() {
		return ptname;
	}

	public void setPtname(String ptname) {
		this.ptname = ptname;
	}
}

/*
 * Holds behaver, money, time and payid as Strings; each is stored as given and stays null until
 * its setter runs.
 */
package com.kg.kgj.entity;

public class Txentity {
	private String behaver;
	private String money;
	private String time;
	private String payid;

	public String getBehaver() {
		return behaver;
	}

	public void setBehaver(String behaver) {
		this.behaver = behaver;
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

	public String getPayid() {
		return payid;
	}

	public void setPayid(String payid) {
		this.payid = payid;
	}
}

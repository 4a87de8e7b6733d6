/*
 * Holds time, money, quitTime and status as Strings; setters store and getters return them
 * unchanged, so status values and time formats are whatever the caller supplies.
 */
package com.kg.kgj.entity;

public class ExpTotal {
	private String time;
	private String money;
	private String quitTime;
	private String status;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getQuitTime() {
		return quitTime;
	}

	public void setQuitTime(String quitTime) {
		this.quitTime = quitTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

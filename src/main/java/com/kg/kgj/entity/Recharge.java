/*
 * Holds status, time and money as Strings, each null until set and returned unchanged.
 */
package com.kg.kgj.entity;

public class Recharge {
	private String status;
	private String time;
	private String money;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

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
}

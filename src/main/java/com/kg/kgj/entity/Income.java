/*
 * Holds an int id plus money, time and income as Strings; id defaults to 0 and the Strings to null
 * until set.
 */
package com.kg.kgj.entity;

public class Income {
	private int id;
	private String money;
	private String time;
	private String income;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}
}

/*
 * Holds money, status, weight and time as Strings, each null until set; the getters return exactly
 * what the setters stored, with no parsing.
 */
package com.kg.kgj.entity;

public class OrderJGJ {
	private String money;
	private String status;
	private String weight;
	private String time;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

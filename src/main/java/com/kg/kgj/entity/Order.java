/*
 * Holds thirteen String values for one order, each with a getter and setter that store and return
 * the value unchanged. Nothing is parsed, so dates, amounts, weights and status stay in whatever
 * text form the caller supplies.
 */
package com.kg.kgj.entity;

public class Order {
	/**
	 * orderId is a String like the rest; no uniqueness or format is checked here.
	 */
	private String orderId;
	private String name;
	private String adddate;
	/**
	 * adddate and expiredate are never compared, so nothing here stops expiredate from preceding
	 * adddate.
	 */
	private String expiredate;
	private String doneorder;
	private String status;
	private String number;
	private String month;
	private String money;
	private String weight;
	private String type;
	private String profit;
	/**
	 * The accessor names keep this spelling, so callers must use getIncreaese and setIncreaese.
	 */
	private String increaese;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public String getExpiredate() {
		return expiredate;
	}

	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}

	public String getDoneorder() {
		return doneorder;
	}

	public void setDoneorder(String doneorder) {
		this.doneorder = doneorder;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getIncreaese() {
		return increaese;
	}

	public void setIncreaese(String increaese) {
		this.increaese = increaese;
	}
}

/*
 * Holds one order's values, nine Strings and a JSONObject named gold. Each setter stores its value
 * as given, with no parsing or checks.
 */
package com.kg.kgj.entity;

import org.json.JSONObject;

public class ShiWuOrder {
	private String title;
	private String adddate;
	private String weight;
	/**
	 * totalmoney and weight are independent Strings; nothing here derives one from the other.
	 */
	private String totalmoney;
	/**
	 * The setter keeps the caller's JSONObject reference, so later changes to that object show
	 * through getGold; null until set.
	 */
	private JSONObject gold;
	private String ostatusname;
	private String thumb;
	private String amount;
	private String orderid;
	private String status;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}

	public JSONObject getGold() {
		return gold;
	}

	public void setGold(JSONObject gold) {
		this.gold = gold;
	}

	public String getOstatusname() {
		return ostatusname;
	}

	public void setOstatusname(String ostatusname) {
		this.ostatusname = ostatusname;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

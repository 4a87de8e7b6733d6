/*
 * Holds six String values for one record: behavier, price, time, weight, type and ptname. It
 * shares behavier, time, type and ptname with CashRecords but carries price and weight instead of
 * money; all are text, null until set.
 */
package com.kg.kgj.entity;

public class GoldRecord {
	private String behavier;
	private String price;
	private String time;
	private String weight;
	private String type;
	private String ptname;

	public String getBehavier() {
		return behavier;
	}

	public void setBehavier(String behavier) {
		this.behavier = behavier;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public String getPtname() {
		return ptname;
	}

	public void setPtname(String ptname) {
		this.ptname = ptname;
	}
}

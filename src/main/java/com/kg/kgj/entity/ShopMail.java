/*
 * Holds nine String values for one item: shopID, name, large, money, newprice, weight, imgURL,
 * wlFee and bxFee. Prices and fees are separate text fields, and nothing here adds wlFee or bxFee
 * to money or newprice or parses any of them.
 */
package com.kg.kgj.entity;

public class ShopMail {
	private String shopID;
	private String name;
	private String large;
	private String money;
	private String newprice;
	private String weight;
	private String imgURL;
	private String wlFee;
	private String bxFee;

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getNewprice() {
		return newprice;
	}

	public void setNewprice(String newprice) {
		this.newprice = newprice;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public void setWlFee(String wlFee) {
		this.wlFee = wlFee;
	}

	public void setBxFee(String bxFee) {
		this.bxFee = bxFee;
	}
}

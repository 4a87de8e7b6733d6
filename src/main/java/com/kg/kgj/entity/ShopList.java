/*
 * Holds six String values for one shop entry: shopName, distance, progress, business, thumb and
 * current. distance and progress are text, so units and number formats come from whoever sets
 * them, and nothing here sorts or compares entries.
 */
package com.kg.kgj.entity;

public class ShopList {
	private String shopName;
	private String distance;
	private String progress;
	private String business;
	private String thumb;
	private String current;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}
}

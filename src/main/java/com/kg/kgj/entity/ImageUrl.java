/*
 * Pairs an image address with a link address, both Strings that are null until set.
 */
package com.kg.kgj.entity;

public class ImageUrl {
	private String imgUrl;
	private String linkUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}

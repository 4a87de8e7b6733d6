/*
 * Holds six String values: beginTime, endTime, title, time, imgUrl and linkUrl. beginTime and
 * endTime are stored independently as text, so nothing here checks that one precedes the other or
 * that either parses as a date.
 */
package com.kg.kgj.entity;

public class MessageActivity {
	private String beginTime;
	private String endTime;
	private String title;
	private String time;
	private String imgUrl;
	private String linkUrl;

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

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

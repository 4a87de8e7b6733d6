/*
 * Holds readstatus, time, content and title as Strings; readstatus is text rather than a boolean,
 * so its values come from whoever sets it.
 */
package com.kg.kgj.entity;

public class Messagesystem {
	private String readstatus;
	private String time;
	private String content;
	private String title;

	public String getReadstatus() {
		return readstatus;
	}

	public void setReadstatus(String readstatus) {
		this.readstatus = readstatus;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

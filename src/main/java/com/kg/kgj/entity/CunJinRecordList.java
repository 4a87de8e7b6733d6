/*
 * Holds a personName, mobile and time as Strings, each null until set; each instance describes a
 * single record, not a list.
 */
package com.kg.kgj.entity;

public class CunJinRecordList {
	private String personName;
	private String mobile;
	private String time;

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

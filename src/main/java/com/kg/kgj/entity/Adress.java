/*
 * Holder for six String values of one entry, each null until its setter is called; setters store
 * the value as given, with no trimming, format check or null check, and getters return it
 * unchanged.
 */
package com.kg.kgj.entity;

public class Adress {
	private String name;
	private String phone;
	private String adressID;
	private String zonecode;
	private String adressxq;
	private String adress;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAdressID() {
		return adressID;
	}

	public void setAdressID(String adressID) {
		this.adressID = adressID;
	}

	public void setZonecode(String zonecode) {
		this.zonecode = zonecode;
	}

	public String getAdressxq() {
		return adressxq;
	}

	public void setAdressxq(String adressxq) {
		this.adressxq = adressxq;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}
}

/*
 * Holds four String values named gold1 to gold4, each null until set; nothing here parses them or
 * relates one to another.
 */
package com.kg.kgj.entity;

public class BeanOrder {
	private String gold1;
	private String gold2;
	private String gold3;
	private String gold4;

	public String getGold1() {
		return gold1;
	}

	public void setGold1(String gold1) {
		this.gold1 = gold1;
	}

	public String getGold2() {
		return gold2;
	}

	public void setGold2(String gold2) {
		this.gold2 = gold2;
	}

	public String getGold3() {
		return gold3;
	}

	public void setGold3(String gold3) {
		this.gold3 = gold3;
	}

	public String getGold4() {
		return gold4;
	}

	public void setGold4(String gold4) {
		this.gold4 = gold4;
	}
}

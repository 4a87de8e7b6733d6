/*
 * Leaf of the province, city and district tree: a zoneID and a name, both Strings.
 */
package com.kg.kgj.entity;

public class DistrictModel {
	private String zoneID;
	private String name;

	public String getZoneID() {
		return zoneID;
	}

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

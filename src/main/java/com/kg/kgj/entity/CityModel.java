package com.kg.kgj.entity;

import java.util.List;

/**
 * City node holding an ID, a name and its DistrictModel list.
 */
public class CityModel {
	private String cityID;
	private String name;
	/**
	 * Stored and returned by reference, not copied, so edits through getDistrictList change this
	 * model; null until set.
	 */
	private List<DistrictModel> districtList;

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}
}

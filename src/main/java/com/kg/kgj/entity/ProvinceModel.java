package com.kg.kgj.entity;

import java.util.List;

/**
 * Root of the province, city and district tree: a name, a provinceID and a CityModel list.
 */
public class ProvinceModel {
	private String name;
	private String provinceID;
	/**
	 * Stored and returned by reference; null until set.
	 */
	private List<CityModel> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
}

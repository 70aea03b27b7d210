/*
 * Holds one province's name and coordinates together with the city entries gathered under it; the
 * constructor fixes the name and starts an empty list that addCity appends to.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

public class ProvinceVo {

	private String name;
	
	@ApiModelProperty(value="纬度")
	private Double lat;
	@ApiModelProperty(value="经度")
	private Double lon;
	private List<CityVo> cities;
	
	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	/**
	 * Creating the list here lets addCity work right after construction, and since name has no
	 * setter it is set only here.
	 */
	public ProvinceVo(String name) {
		this.name = name;
		cities=new ArrayList<>();
	}
	
	public void addCity(CityVo city) {
		cities.add(city);
	}

	public String getName() {
		return name;
	}

	public List<CityVo> getCities() {
		return cities;
	}
	
	
	
}

/*
 * Groups hidden points under one county name, with an optional latitude and longitude for the
 * county itself; points are added one at a time after construction.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

public class CountyVo {

    private  String  name;

    /**
     * Lat and lon are null until their setters are called, because the constructor sets only the
     * name and the list.
     */
    @ApiModelProperty("纬度")
    private Double lat;

    @ApiModelProperty("经度")
    private Double lon;

    private List<HiddenPointVo> hiddenPoints;

    /**
     * The name can be set only here, and the list starts empty, so getHiddenPoints returns an
     * empty list rather than null before any add.
     */
    public CountyVo( String  name) {
        this.name = name;
        this.hiddenPoints = new ArrayList<>();
    }

    /**
     * Appends with no duplicate check, so adding the same point twice lists it twice.
     */
    public void addHiddenPoint(HiddenPointVo hiddenPoint) {
        this.hiddenPoints.add(hiddenPoint);
    }

    public String  getName() {
        return name;
    }

    /**
     * Returns the live internal list, not a copy, so changes a caller makes to it change this
     * county.
     */
    public List<HiddenPointVo> getHiddenPoints() {
        return hiddenPoints;
    }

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
}

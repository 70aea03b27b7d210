/*
 * Holds one row of hidden point list data: area, city and county, point identifiers and type,
 * cancellation state with reason and time, coordinates, location text, and threatened population
 * and property, each through a plain getter and setter.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("隐患点列表数据")
public class HiddenPointVo {

    @ApiModelProperty("行政区划")
    private String areaCode;

    @ApiModelProperty("销号缘由")
    private String cancelReason;

    /**
     * The time is held as a String, so setCancelTime does no parsing and nothing here checks that
     * the value matches the yyyy-MM-dd HH:mm:ss pattern the Jackson and fastjson annotations
     * declare.
     */
    @ApiModelProperty("销号时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private String cancelTime;

    @ApiModelProperty("市州")
    private String city;

    @ApiModelProperty("区县")
    private String county;

    @ApiModelProperty("隐患点")
    private String hiddenPoint;

    @ApiModelProperty("隐患点编号")
    private String hiddenPointName;

    /**
     * The type is a String here, unlike the Integer type in HiddenPointSearchVo.
     */
    @ApiModelProperty("隐患点类型")
    private String hiddenPointType;

    @ApiModelProperty("隐患点 uid")
    private String hiddenPointUid;

    /**
     * isCancel is a boxed Integer, so it may be null as well as a number; the numbers it takes are
     * not defined in this class.
     */
    @ApiModelProperty("是否销号")
    private Integer isCancel;

    /**
     * Lat and lon are boxed Doubles and may be null for a point with no coordinates.
     */
    @ApiModelProperty("纬度")
    private Double lat;

    @ApiModelProperty("经度")
    private Double lon;

    @ApiModelProperty("地理位置")
    private String position;

    /**
     * Threatened population and property are Strings, so any arithmetic on them needs parsing by
     * the caller.
     */
    @ApiModelProperty("威胁人口")
    private String threatPopulation;

    @ApiModelProperty("威胁财产")
    private String threatProperty;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getHiddenPoint() {
        return hiddenPoint;
    }

    public void setHiddenPoint(String hiddenPoint) {
        this.hiddenPoint = hiddenPoint;
    }

    public String getHiddenPointName() {
        return hiddenPointName;
    }

    public void setHiddenPointName(String hiddenPointName) {
        this.hiddenPointName = hiddenPointName;
    }

    public String getHiddenPointType() {
        return hiddenPointType;
    }

    public void setHiddenPointType(String hiddenPointType) {
        this.hiddenPointType = hiddenPointType;
    }

    public String getHiddenPointUid() {
        return hiddenPointUid;
    }

    public void setHiddenPointUid(String hiddenPointUid) {
        this.hiddenPointUid = hiddenPointUid;
    }

    public Integer getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(Integer isCancel) {
        this.isCancel = isCancel;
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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getThreatPopulation() {
        return threatPopulation;
    }

    public void setThreatPopulation(String threatPopulation) {
        this.threatPopulation = threatPopulation;
    }

    public String getThreatProperty() {
        return threatProperty;
    }

    public void setThreatProperty(String threatProperty) {
        this.threatProperty = threatProperty;
    }
}

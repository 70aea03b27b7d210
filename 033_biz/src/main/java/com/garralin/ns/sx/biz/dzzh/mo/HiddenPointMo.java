/*
 * Carries one row of a hidden-danger point list: its place (area code, city, county, position,
 * coordinates), its identifiers and type, whom and what it threatens, and whether and why it was
 * cancelled. It is a plain bean with a getter and setter per field and no logic or checks. Only
 * cancelTime carries a fastjson annotation, so the other fields use their Java names as JSON keys.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("隐患点列表数据")
public class HiddenPointMo {
    @ApiModelProperty("行政区划")
    private String areaCode;

    @ApiModelProperty("销号缘由")
    private String cancelReason;

    /**
     * The field is a String, so setCancelTime accepts any text, and nothing here checks it against
     * the yyyy-MM-dd HH:mm:ss pattern.
     */
    @ApiModelProperty("销号时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private String cancelTime;

    @ApiModelProperty("市州")
    private String city;

    @ApiModelProperty("区县")
    private String county;

    /**
     * hiddenPoint, hiddenPointName and hiddenPointUid are three separate strings with no rule
     * linking them.
     */
    @ApiModelProperty("隐患点")
    private String hiddenPoint;

    @ApiModelProperty("隐患点编号")
    private String hiddenPointName;

    @ApiModelProperty("隐患点类型")
    private String hiddenPointType;

    @ApiModelProperty("隐患点 uid")
    private String hiddenPointUid;

    /**
     * A boxed Integer, so null means never set, and unboxing a null throws NullPointerException.
     * Setting it neither requires nor clears cancelReason or cancelTime.
     */
    @ApiModelProperty("是否销号")
    private Integer isCancel;

    /**
     * Both coordinates are boxed Doubles with no range check, so null or out-of-range values pass
     * through unchanged.
     */
    @ApiModelProperty("纬度")
    private Double lat;

    @ApiModelProperty("经度")
    private Double lon;

    @ApiModelProperty("地理位置")
    private String position;

    /**
     * Threat figures are kept as Strings, so they are never summed or compared as numbers here,
     * and a caller that needs numbers must parse them.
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

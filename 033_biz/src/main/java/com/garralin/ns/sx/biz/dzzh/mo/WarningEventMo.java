/*
 * Carries one warning event as a flat set of text and number fields, with Swagger annotations
 * describing each field for API docs and fastjson annotations on the three time fields. It has no
 * behaviour beyond paired getters and setters. Nothing is computed, validated or derived, so every
 * value reaches a reader exactly as the last setter call left it, and any unset field reads as
 * null.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * <p>@Description预警实体</p>
 */
@ApiModel("预警事件实体类")
public class WarningEventMo {
    /**
     * Region, city and county are three independent strings; setting one does not fill or check
     * the others, so a caller that needs them consistent must set all three.
     */
    @ApiModelProperty("行政区划")
    private String areaCode;
    @ApiModelProperty("市州")
    private String city;
    @ApiModelProperty("区县")
    private String county;
    @ApiModelProperty("预警事件编号")
    private String warningEventId;
    @ApiModelProperty("隐患点")
    private String hiddenPoint;
    @ApiModelProperty("隐患点名称")
    private String hiddenPointName;
    /**
     * Kept as a String rather than a date type, so the yyyy-MM-dd HH:mm:ss pattern in the
     * annotation only describes the expected shape of the text; the setter stores whatever it is
     * given without parsing it.
     */
    @ApiModelProperty("预警开始时间")
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private String warningTime;
    @ApiModelProperty("最近预警时间")
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private String warningLatestTime;
    /**
     * Start, latest and end times are separate strings, and no ordering between them is enforced;
     * null here only means it was never set.
     */
    @ApiModelProperty("预警结束时间")
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private String warningEndTime;
    /**
     * Level codes are stored as strings, so a check against them must compare text such as "C3",
     * not a number. This field is separate from warningLevel below, and nothing here keeps the two
     * in step.
     */
    @ApiModelProperty("预警等级 {C1 蓝色预警,C2 黄色预警,C3 橙色预警,C4\n红色预警}")
    private String warningCode;
    /**
     * Status codes are likewise text, for example "4" rather than 4, so comparisons must use
     * string equality.
     */
    @ApiModelProperty("预警事件状态 {0 待处置,1 自动结束,3 核查中,4 待\n审核,5.审核退回,6 审核通过}")
    private String warningEventStatus;
    @ApiModelProperty("一级项目")
    private String firstProject;
    @ApiModelProperty("二级项目")
    private String secondProject;
    @ApiModelProperty("标段项目")
    private String blockProject;
    /**
     * Two sensor identifiers are held side by side; neither is derived from the other.
     */
    @ApiModelProperty("传感器公共编号")
    private String sensorPublicId;
    @ApiModelProperty("传感器编号")
    private String sensorId;
    @ApiModelProperty("预警传感器类型")
    private String warningSensorType;
    @ApiModelProperty("预警等级")
    private String warningLevel;
    /**
     * Longitude and latitude are strings, so any distance or map calculation must parse them first
     * and deal with null or non-numeric text itself.
     */
    @ApiModelProperty("经度")
    private String lon;
    @ApiModelProperty("纬度")
    private String lat;
    /**
     * This is the only Integer among otherwise String fields; being boxed it can be null, so
     * unboxing it into an int without a check throws a NullPointerException.
     */
    @ApiModelProperty("")
    private Integer cityDb;
    @ApiModelProperty("原始视频编码")
    private String countyDb;
    @ApiModelProperty("原始视频宽")
    private String isSend;
    @ApiModelProperty("承建单位")
    private String cjdw;
    /**
     * The accessors below are plain field reads and writes with no copying or validation; null is
     * stored and returned unchanged.
     */
    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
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

    public String getWarningEventId() {
        return warningEventId;
    }

    public void setWarningEventId(String warningEventId) {
        this.warningEventId = warningEventId;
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

    public String getWarningTime() {
        return warningTime;
    }

    public void setWarningTime(String warningTime) {
        this.warningTime = warningTime;
    }

    public String getWarningLatestTime() {
        return warningLatestTime;
    }

    public void setWarningLatestTime(String warningLatestTime) {
        this.warningLatestTime = warningLatestTime;
    }

    public String getWarningEndTime() {
        return warningEndTime;
    }

    public void setWarningEndTime(String warningEndTime) {
        this.warningEndTime = warningEndTime;
    }

    public String getWarningCode() {
        return warningCode;
    }

    public void setWarningCode(String warningCode) {
        this.warningCode = warningCode;
    }

    public String getWarningEventStatus() {
        return warningEventStatus;
    }

    public void setWarningEventStatus(String warningEventStatus) {
        this.warningEventStatus = warningEventStatus;
    }

    public String getFirstProject() {
        return firstProject;
    }

    public void setFirstProject(String firstProject) {
        this.firstProject = firstProject;
    }

    public String getSecondProject() {
        return secondProject;
    }

    public void setSecondProject(String secondProject) {
        this.secondProject = secondProject;
    }

    public String getBlockProject() {
        return blockProject;
    }

    public void setBlockProject(String blockProject) {
        this.blockProject = blockProject;
    }

    public String getSensorPublicId() {
        return sensorPublicId;
    }

    public void setSensorPublicId(String sensorPublicId) {
        this.sensorPublicId = sensorPublicId;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public String getWarningSensorType() {
        return warningSensorType;
    }

    public void setWarningSensorType(String warningSensorType) {
        this.warningSensorType = warningSensorType;
    }

    public String getWarningLevel() {
        return warningLevel;
    }

    public void setWarningLevel(String warningLevel) {
        this.warningLevel = warningLevel;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public Integer getCityDb() {
        return cityDb;
    }

    public void setCityDb(Integer cityDb) {
        this.cityDb = cityDb;
    }

    public String getCountyDb() {
        return countyDb;
    }

    public void setCountyDb(String countyDb) {
        this.countyDb = countyDb;
    }

    public String getIsSend() {
        return isSend;
    }

    public void setIsSend(String isSend) {
        this.isSend = isSend;
    }

    public String getCjdw() {
        return cjdw;
    }

    public void setCjdw(String cjdw) {
        this.cjdw = cjdw;
    }
}

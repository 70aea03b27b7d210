/*
 * Holds one warning event as plain data: where it is (area code, city, county, longitude,
 * latitude), which hidden point and sensor raised it, its project hierarchy, its start, latest and
 * end times, and its level and status codes. Each field is private and reached only through a
 * getter and setter pair that store and return the value unchanged, with no validation, conversion
 * or defaults, so an unset field reads back as null. The Swagger annotations describe fields for
 * API documentation, and the three time fields also carry Jackson and fastjson format annotations
 * with the same pattern.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("预警事件")
public class WarningEventVo {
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
	 * The three times are kept as strings and never parsed in this class, so the getters return
	 * exactly the text that was set. When every value follows the zero-padded yyyy-MM-dd HH:mm:ss
	 * pattern, comparing two of them as strings gives their time order.
	 */
	@ApiModelProperty("预警开始时间")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
	private String warningTime;
	@ApiModelProperty("最近预警时间")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
	private String warningLatestTime;
	@ApiModelProperty("预警结束时间")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
	private String warningEndTime;
	/**
	 * warningCode and warningLevel are separate fields with no link in this class, so setting one
	 * leaves the other as it was.
	 */
	@ApiModelProperty("预警等级 {C1 蓝色预警,C2 黄色预警,C3 橙色预警,C4 红色预警}")
	private String warningCode;
	/**
	 * The status is a String, so callers must compare against text such as "0", not the number 0.
	 * A null status matches none of the listed values.
	 */
	@ApiModelProperty("预警事件状态 {0 待处置,1 自动结束,3 核查中,4 待审核,5.审核退回,6 审核通过}")
	private String warningEventStatus;
	@ApiModelProperty("一级项目")
	private String firstProject;
	@ApiModelProperty("二级项目")
	private String secondProject;
	@ApiModelProperty("标段项目")
	private String blockProject;
	@ApiModelProperty("传感器公共编号")
	private String sensorPublicId;
	@ApiModelProperty("传感器编号")
	private String sensorId;
	@ApiModelProperty("预警传感器类型")
	private String warningSensorType;
	@ApiModelProperty("预警等级")
	private String warningLevel;
	/**
	 * Coordinates are stored as text, so any numeric check or parsing happens outside this class.
	 */
	@ApiModelProperty("经度")
	private String lon;
	@ApiModelProperty("纬度")
	private String lat;
	/**
	 * cityDb is the only Integer field. getCityDb returns null until it is set, and unboxing that
	 * null into an int throws a NullPointerException.
	 */
	@ApiModelProperty("")
	private Integer cityDb;
	@ApiModelProperty("原始视频编码")
	private String countyDb;
	@ApiModelProperty("原始视频宽")
	private String isSend;
	@ApiModelProperty("承建单位")
	private String cjdw;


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

	/**
	 * isSend is stored as text rather than a boolean, so callers compare its string value.
	 */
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

/*
 * Maps one row of table tb_warning_record to a MyBatis-Plus entity for a warning event. It holds
 * the area, the point and projects involved, the raising sensor and its position, the warning
 * code, level and status, several timestamps kept as text, and a sent flag. It has no logic:
 * fields have only getters and setters, and explicit @TableField names bind each one to an
 * all-lowercase column.
 */
package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

@ApiModel(value = "预警时间记录")
@TableName(value = "tb_warning_record")
public class WarningRecord implements Serializable {

    /**
     * id
     */
    @TableId(value = "id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * 区划
     */
    @TableField(value = "areacode")
    private String areacode;

    /**
     * 市
     */
    @TableField(value = "city")
    private String city;

    /**
     * 县
     */
    @TableField(value = "county")
    private String county;

    /**
     * 告警事件id
     */
    @TableField(value = "warningeventid")
    private String warningEventId;

    /**
     * 告警监控点
     */
    @TableField(value = "hiddenpoint")
    private String hiddenPoint;

    /**
     * 告警监控点名称
     */
    @TableField(value = "hiddenpointname")
    private String hiddenPointName;

    /**
     * 告警时间
     */
    @TableField(value = "warningtime")
    private String warningTime;

    /**
     * 一级项目名称
     */
    @TableField(value = "firstproject")
    private String firstProject;

    /**
     * 二级项目名称
     */
    @TableField(value = "secondproject")
    private String secondProject;

    /**
     * 方案名称
     */
    @TableField(value = "blockproject")
    private String blockProject;

    /**
     * cjdw maps to column cjdw as text, and the entity applies no conversion or check to it.
     */
    @TableField(value = "cjdw")
    private String cjdw;

    /**
     * 告警最新接收时间
     */
    @TableField(value = "warninglatesttime")
    private String warningLatestTime;

    /**
     * 告警结束时间
     */
    @TableField(value = "warningendtime")
    private String warningEndTime;

    /**
     * 告警码
     */
    @TableField(value = "warningcode")
    private String warningCode;

    /**
     * 告警事件状态
     */
    @TableField(value = "warningeventstatus")
    private String warningEventStatus;

    /**
     * 告警传感器唯一编号
     */
    @TableField(value = "sensorpublicid")
    private String sensorPublicId;

    /**
     * 告警传感器编号
     */
    @TableField(value = "sensorid")
    private String sensorId;

    /**
     * 告警传感器类型
     */
    @TableField(value = "warningsensortype")
    private String warningSensorType;

    /**
     * 告警等级
     */
    @TableField(value = "warninglevel")
    private String warningLevel;

    /**
     * 告警传感器经度
     */
    @TableField(value = "lon")
    private Double lon;

    /**
     * 告警传感器纬度
     */
    @TableField(value = "lat")
    private Double lat;

    /**
     * 是否已通知
     */
    @TableField(value = "issend")
    private Integer isSend;

    /**
     * 更新时间
     */
    @TableField(value = "uptime")
    private String upTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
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

    /**
     * warningEventId is a separate column from id. id is the generated row key, while the event id
     * is whatever the writer sets, so nothing in the entity stops several rows from sharing one
     * event id.
     */
    public String getWarningEventId() {
        return warningEventId;
    }

    public void setWarningEventId(String warningEventId) {
        this.warningEventId = warningEventId;
    }

    /**
     * Reads column hiddenpoint, the same column name MonitorRecord uses for its point number.
     * Nothing here enforces that a matching monitor row exists.
     */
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

    /**
     * warningTime, warningLatestTime, warningEndTime and upTime are all Strings, so no parsing
     * happens here. Compared as text they give time order only with one fixed-width layout; for
     * example, "9:05" sorts after "10:00" as strings.
     */
    public String getWarningTime() {
        return warningTime;
    }

    public void setWarningTime(String warningTime) {
        this.warningTime = warningTime;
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

    public String getCjdw() {
        return cjdw;
    }

    public void setCjdw(String cjdw) {
        this.cjdw = cjdw;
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

    /**
     * sensorPublicId and sensorId are kept side by side in separate columns, and the entity does
     * not link either one to SensorPo's key.
     */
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

    /**
     * These Double coordinates match SensorPo rather than MonitorRecord's BigDecimal. Moving a
     * value across through BigDecimal.valueOf keeps its shortest decimal form, so 0.1 stays 0.1.
     */
    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * isSend is a nullable Integer, so an unset flag reads as null, not 0, and unboxing it without
     * a check throws NullPointerException.
     */
    public Integer getIsSend() {
        return isSend;
    }

    /**
     * With MyBatis-Plus's default field strategy, a null isSend is omitted from updateById, so
     * setting null does not reset the column.
     */
    public void setIsSend(Integer isSend) {
        this.isSend = isSend;
    }

    public String getUpTime() {
        return upTime;
    }

    /**
     * The text is stored as given, with no format check or conversion to a time type.
     */
    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }
}

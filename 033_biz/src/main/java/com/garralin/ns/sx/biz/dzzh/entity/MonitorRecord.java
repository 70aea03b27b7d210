/*
 * Maps one row of table tb_monitor_record to a MyBatis-Plus entity for a monitored point. Each row
 * holds its area, city and county, the plan and project identifiers and names, the build and
 * construction units, the point's position and hazard type, and several flag and text columns. The
 * class has no logic: each field has a plain getter and setter. The annotations alone decide which
 * column each property reads and writes and how the key is filled on insert.
 */
package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.math.BigDecimal;

@ApiModel(value = "监测点记录")
@TableName(value = "tb_monitor_record")
public class MonitorRecord implements Serializable {

    /**
     * With IdType.ASSIGN_UUID, MyBatis-Plus fills id with a generated UUID string at insert only
     * when the field is still null. A value set beforehand is written as given.
     */
    @TableId(value = "id", type = IdType.ASSIGN_UUID)
    private String id;



    /**
     * 区划编码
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
     * 实施方案编号
     */
    @TableField(value = "blockprojectid")
    private String blockProjectId;

    /**
     * 一级项目编号
     */
    @TableField(value = "firstprojectid")
    private String firstProjectId;

    /**
     * 二级项目编号
     */
    @TableField(value = "secondprojectid")
    private String secondProjectId;

    /**
     * 一级项目名称
     */
    @TableField(value = "firstprojectname")
    private String firstProjectName;

    /**
     * 二级项目名称
     */
    @TableField(value = "secondprojectname")
    private String secondProjectName;

    /**
     * 实施方案名称
     */
    @TableField(value = "blockprojectname")
    private String blockProjectName;

    /**
     * 建设单位
     */
    @TableField(value = "buildunitname")
    private String buildUnitName;

    /**
     * 施工单位
     */
    @TableField(value = "constructionunitname")
    private String constructionUnitName;

    /**
     * 施工单位部门编号
     */
    @TableField(value = "constructionunitdepid")
    private String constructionUnitDepId;


    /**
     * 监测点编号
     */
    @TableField(value = "hiddenpoint")
    private String hiddenPoint;

    /**
     * 监测点名称
     */
    @TableField(value = "hiddenpointname")
    private String hiddenPointName;

    /**
     * 监测点经度
     */
    @TableField(value = "hiddenpointlon")
    private BigDecimal hiddenPointLon;

    /**
     * 监测点纬度
     */
    @TableField(value = "hiddenpointlat")
    private BigDecimal hiddenPointLat;

    /**
     * 监测点隐患类型
     */
    @TableField(value = "hiddenpointtype")
    private String hiddenPointType;

    /**
     * 是否消除
     */
    @TableField(value = "iscancel")
    private Integer isCancel;

    @TableField(value = "wxrk")
    private String wxrk;

    /**
     * wxcc is stored as text with no conversion or check, so whatever string is set reaches the
     * wxcc column unchanged.
     */
    @TableField(value = "wxcc")
    private String wxcc;

    /**
     * gmdj, like xqdj below, is free text here, and the entity enforces no set of allowed values.
     */
    @TableField(value = "gmdj")
    private String gmdj;

    /**
     * 险情等级
     */
    @TableField(value = "xqdj")
    private String xqdj;

    @TableField(value = "wdx")
    private String wdx;

    /**
     * 是否处于预警状态
     */
    @TableField(value = "iswarning")
    private Integer isWarning;

    /**
     * deviceStopper reads and writes column devicestopper, and the entity neither parses nor
     * validates it.
     */
    @TableField(value = "devicestopper")
    private String deviceStopper;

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

    public String getBlockProjectId() {
        return blockProjectId;
    }

    public void setBlockProjectId(String blockProjectId) {
        this.blockProjectId = blockProjectId;
    }

    public String getFirstProjectId() {
        return firstProjectId;
    }

    public void setFirstProjectId(String firstProjectId) {
        this.firstProjectId = firstProjectId;
    }

    public String getSecondProjectId() {
        return secondProjectId;
    }

    public void setSecondProjectId(String secondProjectId) {
        this.secondProjectId = secondProjectId;
    }

    public String getFirstProjectName() {
        return firstProjectName;
    }

    public void setFirstProjectName(String firstProjectName) {
        this.firstProjectName = firstProjectName;
    }

    public String getSecondProjectName() {
        return secondProjectName;
    }

    public void setSecondProjectName(String secondProjectName) {
        this.secondProjectName = secondProjectName;
    }

    public String getBlockProjectName() {
        return blockProjectName;
    }

    public void setBlockProjectName(String blockProjectName) {
        this.blockProjectName = blockProjectName;
    }

    public String getBuildUnitName() {
        return buildUnitName;
    }

    public void setBuildUnitName(String buildUnitName) {
        this.buildUnitName = buildUnitName;
    }

    public String getConstructionUnitName() {
        return constructionUnitName;
    }

    public void setConstructionUnitName(String constructionUnitName) {
        this.constructionUnitName = constructionUnitName;
    }

    public String getConstructionUnitDepId() {
        return constructionUnitDepId;
    }

    public void setConstructionUnitDepId(String constructionUnitDepId) {
        this.constructionUnitDepId = constructionUnitDepId;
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

    /**
     * BigDecimal keeps the exact decimal read from the column. Compare with compareTo, not equals,
     * because equals also checks scale: 108.90 and 108.9 are unequal under equals but compareTo
     * returns 0.
     */
    public BigDecimal getHiddenPointLon() {
        return hiddenPointLon;
    }

    /**
     * When the source is a double, BigDecimal.valueOf(0.1) yields 0.1, whereas new BigDecimal(0.1)
     * keeps the binary expansion 0.1000000000000000055511...
     */
    public void setHiddenPointLon(BigDecimal hiddenPointLon) {
        this.hiddenPointLon = hiddenPointLon;
    }

    public BigDecimal getHiddenPointLat() {
        return hiddenPointLat;
    }

    public void setHiddenPointLat(BigDecimal hiddenPointLat) {
        this.hiddenPointLat = hiddenPointLat;
    }

    public String getHiddenPointType() {
        return hiddenPointType;
    }

    public void setHiddenPointType(String hiddenPointType) {
        this.hiddenPointType = hiddenPointType;
    }

    /**
     * This is an Integer rather than an int, so an unset flag stays null instead of reading as 0.
     * Unboxing it without a null check throws NullPointerException.
     */
    public Integer getIsCancel() {
        return isCancel;
    }

    /**
     * Under MyBatis-Plus's default field strategy, a null here is left out of updateById, so
     * passing null does not clear the stored value.
     */
    public void setIsCancel(Integer isCancel) {
        this.isCancel = isCancel;
    }

    public String getWxrk() {
        return wxrk;
    }

    public void setWxrk(String wxrk) {
        this.wxrk = wxrk;
    }

    public String getWxcc() {
        return wxcc;
    }

    public void setWxcc(String wxcc) {
        this.wxcc = wxcc;
    }

    public String getGmdj() {
        return gmdj;
    }

    public void setGmdj(String gmdj) {
        this.gmdj = gmdj;
    }

    public String getXqdj() {
        return xqdj;
    }

    public void setXqdj(String xqdj) {
        this.xqdj = xqdj;
    }

    public String getWdx() {
        return wdx;
    }

    public void setWdx(String wdx) {
        this.wdx = wdx;
    }

    public Integer getIsWarning() {
        return isWarning;
    }

    /**
     * The same null rule as isCancel applies: a null is skipped on a default update rather than
     * written.
     */
    public void setIsWarning(Integer isWarning) {
        this.isWarning = isWarning;
    }

    public String getDeviceStopper() {
        return deviceStopper;
    }

    public void setDeviceStopper(String deviceStopper) {
        this.deviceStopper = deviceStopper;
    }

    public String getUpTime() {
        return upTime;
    }

    /**
     * upTime is plain text, so the entity imposes no format. Ordering rows by it follows string
     * order, which matches time order only if every writer uses one fixed-width layout.
     */
    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }
}

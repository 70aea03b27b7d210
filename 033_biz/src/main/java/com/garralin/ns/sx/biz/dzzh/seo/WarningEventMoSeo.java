/*
 * Holds the query conditions for listing warning events: area, hidden-danger point,
 * rain-monitoring flag, project path, sensor ids, a time window, warning levels, status and sort
 * order. The fields are plain values behind getters and setters. fastjson handles the two time
 * fields with a fixed pattern, and nothing here checks that start precedes end or that order is
 * ASC or DESC.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

@ApiModel("预警事件SEO")
public class WarningEventMoSeo {
    @ApiModelProperty("行政区划")
    private String areaCode;

    @ApiModelProperty("隐患点名称")
    private String hiddenName;
    @ApiModelProperty("隐患点编号")
    private String hiddenPoint;
    @ApiModelProperty("是否雨量监测")
    private Integer isRain;

    /**
     * Positional array: index 0 is the first-level project, and indexes 1 and 2 optionally hold
     * the second-level project and the section, so shorter arrays are expected.
     */
    @ApiModelProperty("[一级项目,二级项目?,标段?]")
    private String[] project;
    @ApiModelProperty("传感器编号")
    private String sensorId;
    @ApiModelProperty("传感器公共编号")
    private String sensorPublicId;


    /**
     * fastjson writes and parses this field in the yyyy-MM-dd HH:mm:ss pattern, to the second and
     * with no time zone in the text; endTime uses the same pattern.
     */
    @ApiModelProperty("开始时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date startTime;
    @ApiModelProperty("结束时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;

    /**
     * Several levels share one string separated by commas, so a filter on two levels is a single
     * value with one comma in it.
     */
    @ApiModelProperty("预警等级 多个使用 使用逗号隔开")
    private String warningCode;

    /**
     * Order and orderField are set independently; a direction only takes effect together with a
     * field name to sort on.
     */
    @ApiModelProperty("排序 ASC/DESC")
    private String order;

    @ApiModelProperty("排序字段")
    private String orderField;

    @ApiModelProperty("预警状态")
    private  String warningStatus;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getHiddenName() {
        return hiddenName;
    }

    public void setHiddenName(String hiddenName) {
        this.hiddenName = hiddenName;
    }


    public String getHiddenPoint() {
        return hiddenPoint;
    }

    public void setHiddenPoint(String hiddenPoint) {
        this.hiddenPoint = hiddenPoint;
    }


    public Integer getIsRain() {
        return isRain;
    }

    public void setIsRain(Integer isRain) {
        this.isRain = isRain;
    }


    /**
     * Returns the stored array itself, so a caller that changes its elements changes this object
     * too.
     */
    public String[] getProject() {
        return project;
    }

    public void setProject(String[] project) {
        this.project = project;
    }



    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public String getSensorPublicId() {
        return sensorPublicId;
    }

    public void setSensorPublicId(String sensorPublicId) {
        this.sensorPublicId = sensorPublicId;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getWarningCode() {
        return warningCode;
    }

    public void setWarningCode(String warningCode) {
        this.warningCode = warningCode;
    }

    public String getOrder() {
        return order;
    }

    public String getOrderField() {
        return orderField;
    }

    public void setOrderField(String orderField) {
        this.orderField = orderField;
    }

    public void setOrder(String order) {
        this.order = order;
    }


    public String getWarningStatus() {
        return warningStatus;
    }

    public void setWarningStatus(String warningStatus) {
        this.warningStatus = warningStatus;
    }
}

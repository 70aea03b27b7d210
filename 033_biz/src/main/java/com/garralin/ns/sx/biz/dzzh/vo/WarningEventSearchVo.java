/*
 * Collects search criteria for warning events: page number and size, area code, hidden-point name
 * or number, rain flag, sensor, warning levels, status and a time range. It only holds these
 * values and applies none of them itself.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value="预警事件SEO")
public class WarningEventSearchVo {
    /**
     * Paging fields are primitive ints, so an absent page or size reads 0 rather than null.
     */
    @ApiModelProperty(value = "当前页数")
    private int currentPage;
    @ApiModelProperty(value = "每页个数")
    private int pageSize;
    @ApiModelProperty(value = "行政区代码")
    private String areaCode;
    @ApiModelProperty(value = "隐患点名称")
    private String hiddenName;
    @ApiModelProperty(value = "隐患点编号")
    private String hiddenPoint;
    @ApiModelProperty(value="是否雨量监测")
    private Integer isRain;
    @ApiModelProperty(value="传感器编号")
    private String sensorId;
    /**
     * Several levels travel in one comma-separated string that nothing here splits or checks, so
     * code needing a list must split it itself.
     */
    @ApiModelProperty(value="预警等级 多个使用 使用逗号隔开")
    private String warningCode;
    /**
     * The status string is stored as given and is not checked against the listed codes.
     */
    @ApiModelProperty(value="预警状态{0 待处置,1 自动结束,3 核查中,4 待审核,5.审核退回,6 审核通过}")
    private String warningStatus;
    /**
     * Start and end times are raw strings, never parsed or compared here, so an end before the
     * start is not caught.
     */
    @ApiModelProperty(value="开始时间")
    private String startTime;
    @ApiModelProperty(value="结束时间")
    private String endTime;

    public String getAreaCode() {
        return areaCode;
    }

    public String getWarningCode() {
        return warningCode;
    }

    public void setWarningCode(String warningCode) {
        this.warningCode = warningCode;
    }

    public String getWarningStatus() {
        return warningStatus;
    }

    public void setWarningStatus(String warningStatus) {
        this.warningStatus = warningStatus;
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

    /**
     * getRain/setRain and getIsRain/setIsRain both read and write the same isRain field, so a
     * value set through either pair is seen through the other.
     */
    public Integer getRain() {
        return isRain;
    }

    public void setRain(Integer rain) {
        isRain = rain;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getIsRain() {
        return isRain;
    }

    public void setIsRain(Integer isRain) {
        this.isRain = isRain;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}

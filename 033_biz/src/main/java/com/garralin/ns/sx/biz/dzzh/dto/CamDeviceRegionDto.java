/*
 * Describes one administrative region together with its total device count and its online device
 * count, for statistics grouped by region. The values are only held here; whoever fills the object
 * does the counting.
 */
package com.garralin.ns.sx.biz.dzzh.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * <p>
 * 设备区域
 * </p>
 */
@ApiModel("设备区域DTO")
public class CamDeviceRegionDto {

    private static final long serialVersionUID = 1712741879603L;


    @ApiModelProperty("区域编码")
    private String regionCode;

    @ApiModelProperty("区域名称")
    private String regionName;

    /**
     * Points at the regionCode of the enclosing region, so a flat list of these objects can be
     * linked into a hierarchy.
     */
    @ApiModelProperty("父编码")
    private String regionPcode;

    @ApiModelProperty("行政区级别")
    private Integer regionLevel;

    /**
     * Both counts are boxed Integers left null until set, so a region without data reports null
     * rather than 0. Nothing here keeps deviceNumOnline at or below deviceNum.
     */
    @ApiModelProperty("设备数量")
    private Integer deviceNum;

    @ApiModelProperty("在线设备数量")
    private Integer deviceNumOnline;

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionPcode() {
        return regionPcode;
    }

    public void setRegionPcode(String regionPcode) {
        this.regionPcode = regionPcode;
    }

    public Integer getRegionLevel() {
        return regionLevel;
    }

    public void setRegionLevel(Integer regionLevel) {
        this.regionLevel = regionLevel;
    }

    public Integer getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(Integer deviceNum) {
        this.deviceNum = deviceNum;
    }

    public Integer getDeviceNumOnline() {
        return deviceNumOnline;
    }

    public void setDeviceNumOnline(Integer deviceNumOnline) {
        this.deviceNumOnline = deviceNumOnline;
    }
}

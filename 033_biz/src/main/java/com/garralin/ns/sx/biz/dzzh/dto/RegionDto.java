/*
 * Holds one administrative region's code, name, parent code and level, which are the same four
 * region fields as CamDeviceRegionDto without the device counts.
 */
package com.garralin.ns.sx.biz.dzzh.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * <p>
 * 区域
 * </p>
 *
 */
@ApiModel("区域DTO")
public class RegionDto {

    private static final long serialVersionUID = 1712741879603L;

    @ApiModelProperty("区域编码")
    private String regionCode;

    @ApiModelProperty("区域名称")
    private String regionName;

    /**
     * Expresses the parent link by matching another region's regionCode. regionLevel is a boxed
     * Integer that stays null when not set, so unboxing it to int without a check throws
     * NullPointerException.
     */
    @ApiModelProperty("父编码")
    private String regionPcode;

    @ApiModelProperty("行政区级别")
    private Integer regionLevel;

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
}

/*
 * Extends the camera device entity with search options alongside the inherited entity fields:
 * include and exclude lists of primary keys, plus fuzzy matches on device name and region code.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import com.garralin.ns.sx.biz.dzzh.entity.CamDevicePo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "摄像头设备SearchDto")
public class CamDeviceSeo extends CamDevicePo {

    private static final long serialVersionUID = 1712736483159L;

    @ApiModelProperty(value = "查询多个主键数据")
    private String[] andIdsIn;

    @ApiModelProperty(value = "查询排除多个主键数据")
    private String[] andIdsNotIn;

    @ApiModelProperty(value = "设备名称模糊查询")
    private String deviceNameLike;

    @ApiModelProperty(value = "区域模糊查询")
    private String regionCodeLike;

    public String getRegionCodeLike() {
        return regionCodeLike;
    }

    public void setRegionCodeLike(String regionCodeLike) {
        this.regionCodeLike = regionCodeLike;
    }

    public String getDeviceNameLike() {
        return deviceNameLike;
    }

    public void setDeviceNameLike(String deviceNameLike) {
        this.deviceNameLike = deviceNameLike;
    }

    /**
     * Arrays are kept by reference with no defensive copy, so changing the passed array after the
     * call also changes what getAndIdsIn and getAndIdsNotIn return.
     */
    public void setAndIdsIn(String[] andIdsIn) {
        this.andIdsIn = andIdsIn;
    }

    public String[] getAndIdsIn() {
        return this.andIdsIn;
    }

    public void setAndIdsNotIn(String[] andIdsNotIn) {
        this.andIdsNotIn = andIdsNotIn;
    }

    public String[] getAndIdsNotIn() {
        return this.andIdsNotIn;
    }
}

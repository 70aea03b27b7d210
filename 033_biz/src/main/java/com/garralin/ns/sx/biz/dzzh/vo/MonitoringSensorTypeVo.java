/*
 * Holds one monitoring sensor type as a name and a description, both fixed by the constructor.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("监测（传感器）类型")
public class MonitoringSensorTypeVo {

    @ApiModelProperty("状态")
    private String sensorTypeName;

    private String description;

    /**
     * No setters exist, so both values can only be supplied here.
     */
    public MonitoringSensorTypeVo(String sensorTypeName, String description){
        this.sensorTypeName = sensorTypeName;
        this.description = description;
    }

    public String getSensorTypeName() {
        return sensorTypeName;
    }

    public String getDescription() {
        return description;
    }
}

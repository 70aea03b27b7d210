/*
 * Holds online and offline counts for devices and for sensors, and derives an online rate for each
 * from them; fitRate must run after the counts are set, or the rates keep their earlier values.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

@ApiModel("统计设备传感器数量")
public class MonitorTypeCountVo {

    @ApiModelProperty("设备在线数")
    private long deviceOnlineCount;

    @ApiModelProperty("设备离线数")
    private long deviceOffLineCount;

    /**
     * The rate is a percentage with two decimals, not a fraction: 70.0 means 70 percent.
     */
    @ApiModelProperty("设备在线率")
    private float deviceOnLineRate;

    @ApiModelProperty("传感器在线数")
    private long sensorOnlineCount;

    @ApiModelProperty("传感器离线数")
    private long sensorOffLineCount;

    @ApiModelProperty("传感器在线率")
    private float sensorOnLineRate;

    /**
     * Recomputes both rates from the current counts and overwrites any value set through the rate
     * setters.
     */
    public void fitRate(){
        long total = deviceOnlineCount + deviceOffLineCount;
        // Multiplies by 100 before dividing, at scale 2 with half-up rounding; for example 2
        // online and 1 offline gives 200 / 3 = 66.666..., stored as 66.67, while a zero total
        // gives 0 instead of dividing by zero.
        deviceOnLineRate = total == 0? 0 :  new BigDecimal(deviceOnlineCount*100).divide(new BigDecimal(total), 2, BigDecimal.ROUND_HALF_UP).floatValue();
        total = sensorOnlineCount + sensorOffLineCount;
        // Reuses total for the sensor pair; for example 7 online and 3 offline gives 700 / 10 =
        // 70.00.
        sensorOnLineRate = total == 0? 0 :  new BigDecimal(sensorOnlineCount*100).divide(new BigDecimal(total), 2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public long getDeviceOnlineCount() {
        return deviceOnlineCount;
    }

    public void setDeviceOnlineCount(long deviceOnlineCount) {
        this.deviceOnlineCount = deviceOnlineCount;
    }

    public long getDeviceOffLineCount() {
        return deviceOffLineCount;
    }

    public void setDeviceOffLineCount(long deviceOffLineCount) {
        this.deviceOffLineCount = deviceOffLineCount;
    }

    public float getDeviceOnLineRate() {
        return deviceOnLineRate;
    }

    /**
     * A value set here lasts only until the next fitRate call.
     */
    public void setDeviceOnLineRate(float deviceOnLineRate) {
        this.deviceOnLineRate = deviceOnLineRate;
    }

    public long getSensorOnlineCount() {
        return sensorOnlineCount;
    }

    public void setSensorOnlineCount(long sensorOnlineCount) {
        this.sensorOnlineCount = sensorOnlineCount;
    }

    public long getSensorOffLineCount() {
        return sensorOffLineCount;
    }

    public void setSensorOffLineCount(long sensorOffLineCount) {
        this.sensorOffLineCount = sensorOffLineCount;
    }

    public float getSensorOnLineRate() {
        return sensorOnLineRate;
    }

    public void setSensorOnLineRate(float sensorOnLineRate) {
        this.sensorOnLineRate = sensorOnLineRate;
    }
}

/*
 * Maps one row of table sensor to a MyBatis-Plus entity holding a sensor's position, video code,
 * online status, type, device id and name, area code, status and manufacturer. Each field has only
 * a getter and a setter. @ApiModelProperty gives every field its label in the generated Swagger
 * docs, and @TableField fixes its snake_case column explicitly.
 */
package com.garralin.ns.sx.biz.dzzh.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and any field
 * change alters it.
 */
@ApiModel(value = "传感器信息")
@TableName(value = "sensor")
public class SensorPo implements Serializable {
    /**
     * sensor_id is the key. With ASSIGN_UUID, MyBatis-Plus generates a UUID only when sensorId is
     * null at insert, so a caller-supplied id is kept.
     */
    @TableId(value = "sensor_id", type = IdType.ASSIGN_UUID)
    @ApiModelProperty("传感器编号")
    private String sensorId;

    /**
     * 经度
     */
    @TableField(value = "lon")
    @ApiModelProperty("传感器经度")
    private Double lon;

    /**
     * 纬度
     */
    @TableField(value = "lat")
    @ApiModelProperty("传感器纬度")
    private Double lat;

    /**
     * 视频编号
     */
    @TableField(value = "video_sensor_code")
    @ApiModelProperty("视频编号")
    private String videoSensorCode;

    /**
     * 在线状态
     */
    @TableField(value = "online_status")
    @ApiModelProperty("在线状态")
    private Integer onlineStatus;

    /**
     * 传感器类型
     */
    @TableField(value = "sensor_type")
    @ApiModelProperty("传感器类型")
    private String sensorType;

    /**
     * 设备编号
     */
    @TableField(value = "device_id")
    @ApiModelProperty("设备编号")
    private String deviceId;

    /**
     * 设备名称
     */
    @TableField(value = "device_name")
    @ApiModelProperty("设备名称")
    private String deviceName;

    /**
     * 区划编码
     */
    @TableField(value = "area_code")
    @ApiModelProperty("区划编码")
    private String areaCode;

    /**
     * 有效状态
     */
    @TableField(value = "status")
    @ApiModelProperty("有效状态")
    private String status;

    /**
     * 设备厂商
     */
    @TableField(value = "device_manufacture")
    @ApiModelProperty("设备厂商")
    private String deviceManufacture;

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    /**
     * This is a Double, unlike MonitorRecord's BigDecimal coordinates. A value such as 0.1 is held
     * as the nearest binary double, so exact equality checks on coordinates can fail after
     * arithmetic.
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

    public String getVideoSensorCode() {
        return videoSensorCode;
    }

    public void setVideoSensorCode(String videoSensorCode) {
        this.videoSensorCode = videoSensorCode;
    }

    /**
     * onlineStatus is a nullable Integer while status is a String, so the two state fields need
     * different comparisons: the Integer by value after a null check, and status by String.equals.
     */
    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceManufacture() {
        return deviceManufacture;
    }

    public void setDeviceManufacture(String deviceManufacture) {
        this.deviceManufacture = deviceManufacture;
    }
}

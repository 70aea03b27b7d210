/*
 * Maps one row of the cam_device table through MyBatis-Plus, with one field per column named in
 * the annotations. It holds the device's location, vendor, online state, region, service provider
 * with that provider's own device id, owning organisation and player plugin details. Camera rows
 * in cam_camera point back here through device_id. CamCameraDeviceDto repeats most of these fields
 * so it can return a camera together with its device.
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
 * <p>
 * 摄像头设备
 * </p>
 *
 */
@ApiModel("摄像头设备")
@TableName("cam_device")
public class CamDevicePo implements Serializable {

    private static final long serialVersionUID = 1712736483134L;

    /**
     * IdType.ASSIGN_ID makes MyBatis-Plus fill a null deviceId on insert with a generated numeric
     * id written as a string. Cameras use a UUID key instead, so device ids and camera ids have
     * different shapes.
     */
    @TableId(value = "device_id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("设备编号")
    private String deviceId;

    @TableField("device_name")
    @ApiModelProperty("设备名称")
    private String deviceName;

    /**
     * Coordinates and installation height are kept as the stored text, with no parsing or range
     * check here, so a malformed value fails only where a caller converts it.
     */
    @TableField("longitude")
    @ApiModelProperty("经度")
    private String longitude;

    @TableField("latitude")
    @ApiModelProperty("维度")
    private String latitude;

    @TableField("ttheight")
    @ApiModelProperty("安装高度")
    private String ttheight;

    @TableField("sp_device")
    @ApiModelProperty("设备厂商")
    private String spDevice;

    /**
     * Online state is a string whose values are not checked here; whatever a caller writes is
     * stored as is.
     */
    @TableField("online")
    @ApiModelProperty("在线状态")
    private String online;

    @TableField("region_code")
    @ApiModelProperty("行政区编码")
    private String regionCode;

    @TableField("region_name")
    @ApiModelProperty("行政区名称")
    private String regionName;

    /**
     * When the same string is placed in CamCameraDeviceDto.spService, getSpServiceEnum resolves it
     * with Enum.valueOf, so a stored value must spell a CamDeviceSpServiceEnum constant name
     * exactly or that call throws.
     */
    @TableField("sp_service")
    @ApiModelProperty("服务提供商")
    private String spService;

    /**
     * Identifies the device on the side of the provider named in spService, so the two values are
     * read as a pair.
     */
    @TableField("sp_device_id")
    @ApiModelProperty("服务提供商设备ID")
    private String spDeviceId;

    @TableField("status_valid")
    @ApiModelProperty("状态")
    private String statusValid;

    @TableField("owner_org")
    @ApiModelProperty("设备归属组织")
    private String ownerOrg;

    @TableField("remark")
    @ApiModelProperty("备注")
    private String remark;

    @TableField("ptmc")
    @ApiModelProperty("播放器插件名称")
    private String ptmc;

    @TableField("ptbb")
    @ApiModelProperty("播放器插件版本")
    private String ptbb;

    @TableField("sync_info")
    @ApiModelProperty("同步信息")
    private String syncInfo;

    public String getSyncInfo() {
        return syncInfo;
    }

    public void setSyncInfo(String syncInfo) {
        this.syncInfo = syncInfo;
    }

    public String getPtmc() {
        return ptmc;
    }

    public void setPtmc(String ptmc) {
        this.ptmc = ptmc;
    }

    public String getPtbb() {
        return ptbb;
    }

    public void setPtbb(String ptbb) {
        this.ptbb = ptbb;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setTtheight(String ttheight) {
        this.ttheight = ttheight;
    }

    public String getTtheight() {
        return ttheight;
    }

    public void setSpDevice(String spDevice) {
        this.spDevice = spDevice;
    }

    public String getSpDevice() {
        return spDevice;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getOnline() {
        return online;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setSpService(String spService) {
        this.spService = spService;
    }

    public String getSpService() {
        return spService;
    }

    public void setSpDeviceId(String spDeviceId) {
        this.spDeviceId = spDeviceId;
    }

    public String getSpDeviceId() {
        return spDeviceId;
    }

    public void setStatusValid(String statusValid) {
        this.statusValid = statusValid;
    }

    public String getStatusValid() {
        return statusValid;
    }

    public void setOwnerOrg(String ownerOrg) {
        this.ownerOrg = ownerOrg;
    }

    public String getOwnerOrg() {
        return ownerOrg;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the key under a name that is not a getter, so bean mappers and JSON output do not
     * see a second id property.
     */
    public String id() {
        return deviceId;
    }
}

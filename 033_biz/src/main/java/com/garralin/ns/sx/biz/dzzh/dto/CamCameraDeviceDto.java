/*
 * Carries one camera's own columns, inherited from CamCameraPo, together with the details of the
 * device it belongs to, so a single object can describe both in API responses. The device fields
 * are plain properties set by whoever builds the DTO, and nothing here loads them from cam_device.
 * The deviceId accessors are overridden to use this class's own field. getSpServiceEnum turns the
 * stored provider string into an enum constant.
 */
package com.garralin.ns.sx.biz.dzzh.dto;

import com.garralin.ns.sx.biz.dzzh.entity.CamCameraPo;
import com.garralin.ns.sx.biz.dzzh.enums.CamDeviceSpServiceEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * <p>
 * 摄像头
 * </p>
 */
@ApiModel("摄像头DTO")
public class CamCameraDeviceDto extends CamCameraPo {

    /**
     * Has the same value as CamCameraDto's; changing it makes streams written with the old value
     * fail to deserialize into this class.
     */
    private static final long serialVersionUID = 1712736482757L;

    @ApiModelProperty("设备名称")
    private String deviceName;

    /**
     * Shadows the private deviceId of CamCameraPo; because the accessors below are overridden,
     * reads and writes through this object use this field and leave the inherited one untouched.
     */
    @ApiModelProperty("设备ID")
    private String deviceId;

    @ApiModelProperty("经度")
    private String longitude;

    @ApiModelProperty("维度")
    private String latitude;

    @ApiModelProperty("安装高度")
    private String ttheight;

    @ApiModelProperty("设备厂商")
    private String spDevice;

    @ApiModelProperty("在线状态")
    private String online;

    @ApiModelProperty("行政区编码")
    private String regionCode;

    @ApiModelProperty("行政区名称")
    private String regionName;

    @ApiModelProperty("服务提供商")
    private String spService;

    @ApiModelProperty("服务提供商设备ID")
    private String spDeviceId;

    /**
     * Holds the device status apart from the inherited statusValid, which belongs to the camera
     * row, so both can be returned side by side.
     */
    @ApiModelProperty("设备状态")
    private String deviceStatusValid;

    @ApiModelProperty("设备归属单位")
    private String ownerOrg;

    @ApiModelProperty("备注")
    private String remark;
    @ApiModelProperty("播放器插件名称")
    private String ptmc;
    @ApiModelProperty("播放器插件版本")
    private String ptbb;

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

    /**
     * Resolves spService by exact constant name through Enum.valueOf. A value that differs in case
     * or spacing throws IllegalArgumentException, and a null spService throws
     * NullPointerException, so call this only once spService is known to be set.
     */
    public CamDeviceSpServiceEnum getSpServiceEnum() {
        return CamDeviceSpServiceEnum.valueOf(spService);
    }

    /**
     * Returns this class's field rather than the parent's; setDeviceId below does the same on
     * write.
     */
    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getTtheight() {
        return ttheight;
    }

    public void setTtheight(String ttheight) {
        this.ttheight = ttheight;
    }

    public String getSpDevice() {
        return spDevice;
    }

    public void setSpDevice(String spDevice) {
        this.spDevice = spDevice;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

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

    public String getSpService() {
        return spService;
    }

    public void setSpService(String spService) {
        this.spService = spService;
    }

    public String getSpDeviceId() {
        return spDeviceId;
    }

    public void setSpDeviceId(String spDeviceId) {
        this.spDeviceId = spDeviceId;
    }

    public String getDeviceStatusValid() {
        return deviceStatusValid;
    }

    public void setDeviceStatusValid(String deviceStatusValid) {
        this.deviceStatusValid = deviceStatusValid;
    }

    public String getOwnerOrg() {
        return ownerOrg;
    }

    public void setOwnerOrg(String ownerOrg) {
        this.ownerOrg = ownerOrg;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

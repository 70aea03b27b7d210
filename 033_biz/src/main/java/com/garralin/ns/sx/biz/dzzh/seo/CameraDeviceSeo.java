/*
 * Collects the filters for listing camera devices: keyword, online status, region by exact code or
 * partial match, device name, service provider, and a point with a radius in metres. Unlike
 * CamDeviceSeo it does not extend an entity, so only these fields exist. Every field is a boxed
 * type that stays null when not supplied.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("获取摄像头设备列表筛选")
public class CameraDeviceSeo {

    @ApiModelProperty(value = "搜索关键字")
    private String keyword;


    /**
     * Boxed Integer, so null and 0 are different states; reading it into an int without a null
     * check throws.
     */
    @ApiModelProperty(value = "在线状态")
    private Integer onlineStatus;

    @ApiModelProperty(value = "区域编码")
    private String regionCode;

    /**
     * Longitude, latitude and distance describe a radius search only when used together. The class
     * does not require all three, so a consumer must cope with any of them being null.
     */
    @ApiModelProperty("经度")
    private Double longitude;
    @ApiModelProperty("纬度")
    private Double latitude;
    @ApiModelProperty("距离经纬度距离(米)")
    private Long distance;


    @ApiModelProperty("设备名称")
    private String deviceName;

    @ApiModelProperty(value = "服务提供商")
    private String spService;

    @ApiModelProperty(value = "区域编码匹配")
    private String regionCodeLike;

    public String getRegionCodeLike() {
        return regionCodeLike;
    }

    public void setRegionCodeLike(String regionCodeLike) {
        this.regionCodeLike = regionCodeLike;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSpService() {
        return spService;
    }

    public void setSpService(String spService) {
        this.spService = spService;
    }
}

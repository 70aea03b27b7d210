/*
 * Describes one camera device for API responses: identifiers, name, maker, online flag, position,
 * status, service provider and playback address, each reached through a plain getter and setter.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("设备实体类")
public class CameraDeviceVo {
	/**
	 * cameraId and deviceId are separate fields with no link kept between them, so a caller has to
	 * fill both where both are needed.
	 */
	@ApiModelProperty("设备编号")
	private String cameraId;

	@ApiModelProperty("设备ID")
	private String deviceId;


	@ApiModelProperty("设备名称")
	private String name;

	@ApiModelProperty("设备厂家")
	private String deviceManufacturer;

	/**
	 * Online is a primitive boolean, so a device whose status was never set reads as offline
	 * (false) rather than unknown.
	 */
	@ApiModelProperty("是否在线")
	private boolean online;

	/**
	 * Longitude and latitude are boxed Doubles and stay null until set, so readers must handle a
	 * device with no position.
	 */
	@ApiModelProperty("经度")
	private Double longitude;

	@ApiModelProperty("纬度")
	private Double latitude;

	/**
	 * The status is an unparsed String; its allowed values are not fixed anywhere in this class.
	 */
	@ApiModelProperty("状态")
	private String statusValid;

	@ApiModelProperty("服务提供商")
	private String spService;

	/**
	 * The playback address is stored as given, with no format check.
	 */
	@ApiModelProperty("视频播放地址")
	private String videomonitorUrl;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getVideomonitorUrl() {
		return videomonitorUrl;
	}

	public void setVideomonitorUrl(String videomonitorUrl) {
		this.videomonitorUrl = videomonitorUrl;
	}

	public String getSpService() {
		return spService;
	}

	public void setSpService(String spService) {
		this.spService = spService;
	}

	public String getStatusValid() {
		return statusValid;
	}

	public void setStatusValid(String statusValid) {
		this.statusValid = statusValid;
	}

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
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
}

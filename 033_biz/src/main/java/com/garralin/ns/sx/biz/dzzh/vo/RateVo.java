/*
 * Bundles per-monitor-type counts with overall device and sensor online rates; the class only
 * stores values set by callers and computes none of them.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import com.garralin.ns.sx.biz.dzzh.mo.MonitorTypeCountMo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value="总率计算")
public class RateVo {
	/**
	 * 区域预警数量
	 */
	@ApiModelProperty(value="区域预警数量")
	private List<MonitorTypeCountMo> monitorTypeMoList;
	/**
	 * 设备在线率
	 */
	@ApiModelProperty(value="设备在线率")
	private Double totalDeviceRate;
	/**
	 * 传感器在线率
	 */
	@ApiModelProperty(value="传感器在线率")
	private Double totalSensorRate;
	
	
	public List<MonitorTypeCountMo> getMonitorTypeMoList() {
		return monitorTypeMoList;
	}
	/**
	 * The given list is stored by reference, so later changes made to it through the caller's own
	 * reference show up here.
	 */
	public void setMonitorTypeMoList(List<MonitorTypeCountMo> monitorTypeMoList) {
		this.monitorTypeMoList = monitorTypeMoList;
	}
	/**
	 * The Double wrapper lets a rate stay null when unknown, where a primitive would read 0.
	 */
	public Double getTotalDeviceRate() {
		return totalDeviceRate;
	}
	public void setTotalDeviceRate(Double totalDeviceRate) {
		this.totalDeviceRate = totalDeviceRate;
	}
	public Double getTotalSensorRate() {
		return totalSensorRate;
	}
	public void setTotalSensorRate(Double totalSensorRate) {
		this.totalSensorRate = totalSensorRate;
	}
	
}

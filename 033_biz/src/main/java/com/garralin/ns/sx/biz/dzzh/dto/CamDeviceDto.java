/*
 * Exposes every cam_device column of CamDevicePo unchanged under its own Swagger model for API
 * transfer.
 */
package com.garralin.ns.sx.biz.dzzh.dto;

import com.garralin.ns.sx.biz.dzzh.entity.CamDevicePo;

import io.swagger.annotations.ApiModel;

/**
 * <p>
 * 摄像头设备
 * </p>
 *
 */
@ApiModel("摄像头设备DTO")
public class CamDeviceDto extends CamDevicePo {

    private static final long serialVersionUID = 1712736483152L;
}

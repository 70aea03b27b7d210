/*
 * Reuses every cam_camera column of CamCameraPo unchanged, adding only a distinct Swagger model
 * for API use.
 */
package com.garralin.ns.sx.biz.dzzh.dto;

import com.garralin.ns.sx.biz.dzzh.entity.CamCameraPo;

import io.swagger.annotations.ApiModel;

/**
 * <p>
 * 摄像头
 * </p>
 */
@ApiModel("摄像头DTO")
public class CamCameraDto extends CamCameraPo {

    private static final long serialVersionUID = 1712736482757L;
}

/*
 * Maps one row of the cam_camera table through MyBatis-Plus, with each field bound to its column
 * by the explicit annotation names. A camera refers to its owning device through deviceId, which
 * matches the key of cam_device held by CamDevicePo. CamCameraDeviceDto and CamCameraDto extend
 * this class to carry camera rows out through the API.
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
 * 摄像头
 * </p>
 *
 */
@ApiModel("摄像头")
@TableName("cam_camera")
public class CamCameraPo implements Serializable {

    private static final long serialVersionUID = 1712736482685L;

    /**
     * With IdType.ASSIGN_UUID, MyBatis-Plus fills cameraId with a generated UUID string on insert
     * when the field is null; a value set beforehand is kept.
     */
    @ApiModelProperty("摄像头编号")
    @TableId(value = "camera_id", type = IdType.ASSIGN_UUID)
    private String cameraId;

    @TableField("camera_name")
    @ApiModelProperty("摄像头名称")
    private String cameraName;

    @TableField("device_id")
    @ApiModelProperty("所属设备")
    private String deviceId;

    @TableField("sp_camera_id")
    @ApiModelProperty("服务提供商摄像头编号")
    private String spCameraId;

    @TableField("status_valid")
    @ApiModelProperty("状态")
    private String statusValid;
    /**
     * Both correction angles are boxed Floats, so they are null when the column is null and must
     * be checked before being unboxed into arithmetic.
     */
    @TableField("correction_degree")
    @ApiModelProperty("纠偏度数")
    private Float correctionDegree;

    @TableField("vertical_correction")
    @ApiModelProperty("垂直纠偏 ")
    private Float verticalCorrection;

    @TableField("sync_info")
    @ApiModelProperty("同步信息")
    private String syncInfo;

    public String getSyncInfo() {
        return syncInfo;
    }

    public void setSyncInfo(String syncInfo) {
        this.syncInfo = syncInfo;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setSpCameraId(String spCameraId) {
        this.spCameraId = spCameraId;
    }

    public String getSpCameraId() {
        return spCameraId;
    }

    public void setStatusValid(String statusValid) {
        this.statusValid = statusValid;
    }

    public String getStatusValid() {
        return statusValid;
    }

    /**
     * Returns the primary key under a name that is not a JavaBean getter, so bean-based mappers
     * and JSON serializers do not treat it as an extra property.
     */
    public String id() {
        return cameraId;
    }

    public Float getCorrectionDegree() {
        return correctionDegree;
    }

    public void setCorrectionDegree(Float correctionDegree) {
        this.correctionDegree = correctionDegree;
    }

    public Float getVerticalCorrection() {
        return verticalCorrection;
    }

    public void setVerticalCorrection(Float verticalCorrection) {
        this.verticalCorrection = verticalCorrection;
    }
}

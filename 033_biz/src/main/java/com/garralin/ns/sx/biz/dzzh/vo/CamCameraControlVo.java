/*
 * Carries one camera control request: the camera to act on, a command word and an optional speed,
 * described to the generated API docs through the Swagger annotations.
 */
package com.garralin.ns.sx.biz.dzzh.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiParam;

@ApiModel("摄像头控制")
public class CamCameraControlVo  {

	@ApiModelProperty("摄像头ID")
	@ApiParam("摄像头ID")
	private String cameraId;

	/**
	 * The command is a plain String; the accepted words appear only in the documentation text, and
	 * this class does not check them.
	 */
	@ApiModelProperty("命令")
	@ApiParam("命令#左转:left;右转:right;上转:up;下转:down;焦距变大:zoomin;焦距变小:zoomout;左上:upleft;左下:downleft;右上:upright;右下:downright;停止:stop;")
	private String command;

	/**
	 * Speed is a boxed Integer, so a request that omits it leaves null here; no range check is
	 * made in this class.
	 */
	@ApiModelProperty("速度（1-100)不传默认129")
	private Integer speed;

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public Integer getSpeed() {
		return speed;
	}

	public void setSpeed(Integer speed) {
		this.speed = speed;
	}
}

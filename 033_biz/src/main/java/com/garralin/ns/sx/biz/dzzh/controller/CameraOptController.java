/*
 * Exposes camera operations. controlPtz forwards a pan-tilt command to CameraDeviceService. live
 * fetches a camera's stream through the same service and records the reported online state on the
 * matching video sensor through SensorPoMapper.
 */
package com.garralin.ns.sx.biz.dzzh.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.sx.biz.dzzh.enums.SersorOnlineStatusEnum;
import com.garralin.ns.sx.biz.dzzh.mapper.SensorPoMapper;
import com.garralin.ns.sx.biz.dzzh.mo.StreamDeviceMo;
import com.garralin.ns.sx.biz.dzzh.seo.StreamDeviceSeo;
import com.garralin.ns.sx.biz.dzzh.service.CameraDeviceService;
import com.garralin.ns.sx.biz.dzzh.vo.CamCameraControlVo;
import com.garralin.ns.sx.biz.dzzh.vo.StreamVo;
import com.garralin.ns.sys.dto.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/camera/opt")
@Api(tags = "地灾视频设备操作")
public class CameraOptController {

    @Autowired
    private CameraDeviceService cameraDeviceService;

    @Autowired
    private SensorPoMapper sensorPoMapper;

    @ApiOperation("云台控制")
    @RequestMapping(value = "/controlPtz", method = RequestMethod.POST)
    @ResponseBody
    public RestResult<?> controlPtz(@Validated CamCameraControlVo controlVo) throws Exception {
        // A blank camera ID fails with an exception before any command is sent. Command and speed
        // are passed on unchecked here, and the last two service arguments are always null.
        if(StrUtil.isBlank(controlVo.getCameraId())){
            throw new Exception("摄像头ID必传");
        }
        boolean success = cameraDeviceService.controlPtz(controlVo.getCameraId(), controlVo.getCommand(),
                controlVo.getSpeed(),null,null);
        // The service's boolean becomes either a success message or an error result.
        if(success){
            return RestResult.success("成功");
        }
        return RestResult.error("云台操作失败");
    }

    @ApiOperation("取播放流")
    @RequestMapping(value = "/live", method = RequestMethod.GET)
    @ResponseBody
    public RestResult<StreamVo> live(@ApiParam("摄像头ID") @RequestParam("cameraId") String cameraId) throws Exception {
        StreamDeviceSeo seo = new StreamDeviceSeo();
        // The camera ID serves as the stream device serial.
        seo.setSerial(cameraId);
        StreamDeviceMo streamMo = cameraDeviceService.getStreamDevice(seo);

        // Every call writes the sensor status, so the stored state follows the latest stream
        // lookup: 离线 when the stream reports offline, otherwise 在线.
        if(streamMo.isOffline()){
            sensorPoMapper.updateVideoSensorOnlineStatus(cameraId, SersorOnlineStatusEnum.离线);
        }else{
            sensorPoMapper.updateVideoSensorOnlineStatus(cameraId, SersorOnlineStatusEnum.在线);
        }

        StreamVo res = new StreamVo();
        // Copies same-named properties from the stream model into the response.
        BeanUtils.copyProperties(streamMo,res);
        return RestResult.success(res);
    }
}

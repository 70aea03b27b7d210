package com.garralin.ns.sx.biz.dzzh.service;

import com.garralin.ns.sx.biz.dzzh.entity.CamDevicePo;
import com.garralin.ns.sx.biz.dzzh.mo.VideoCountMo;

/**
 * Write operations on camera devices, plus a video count filtered by service type and status
 * validity.
 */
public interface CamDeviceService {

    /**
     * 添加摄像机
     *
     * @param camDevice
     */
    void saveCamDevice(CamDevicePo camDevice);

    /**
     * 修改摄像机
     *
     * @param camDevice
     */
    void updateCamDeviceById(CamDevicePo camDevice);

    /**
     * 删除摄像机
     *
     * @param id
     */
    void delCamDeviceById(String id);

    /**
     * 获取视频数量
     *
     * @return
     */
    VideoCountMo getVideoCount(String spService, String statusValid);



}

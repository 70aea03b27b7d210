package com.garralin.ns.sx.biz.dzzh.service;

import com.garralin.ns.sx.biz.dzzh.entity.CamCameraPo;

/**
 * Write operations on camera records only; there are no read methods here.
 */
public interface CamCameraService {

    /**
     * 添加摄像头
     *
     * @param addRecord
     */
    void saveCamCamera(CamCameraPo addRecord);

    /**
     * 修改摄像头
     *
     * @param updateRecord
     */
    void updateCamCameraById(CamCameraPo updateRecord);

    /**
     * 删除摄像头
     *
     * @param id
     */
    void delCamCameraById(String id);

}

/*
 * Writes camera entities straight through to the MyBatis-Plus mapper with one mapper call per
 * method. Each call runs in the class-level transaction, which rolls back on any Exception.
 */
package com.garralin.ns.sx.biz.dzzh.service.impl;

import com.garralin.ns.sx.biz.dzzh.entity.CamCameraPo;
import com.garralin.ns.sx.biz.dzzh.mapper.CamCameraPoMapper;
import com.garralin.ns.sx.biz.dzzh.service.CamCameraService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class CamCameraServiceImpl implements CamCameraService {

    @Autowired
    private CamCameraPoMapper camCameraPoMapper;

    @Override
    public void saveCamCamera(CamCameraPo addRecord) {
        camCameraPoMapper.insert(addRecord);

    }

    @Override
    public void updateCamCameraById(CamCameraPo updateRecord) {
        // The affected-row counts from updateById and deleteById are discarded, so a missing id is
        // not reported to callers.
        camCameraPoMapper.updateById(updateRecord);
    }

    @Override
    public void delCamCameraById(String id) {
        camCameraPoMapper.deleteById(id);
    }


}

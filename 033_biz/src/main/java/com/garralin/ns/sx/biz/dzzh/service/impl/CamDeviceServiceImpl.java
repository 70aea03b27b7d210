/*
 * Passes camera device writes to the MyBatis-Plus mapper. It also builds a video device summary
 * from three count queries, all filtered by the same service and status arguments.
 */
package com.garralin.ns.sx.biz.dzzh.service.impl;

import com.garralin.ns.sx.biz.dzzh.entity.CamDevicePo;
import com.garralin.ns.sx.biz.dzzh.enums.CamDeviceOnlineEnum;
import com.garralin.ns.sx.biz.dzzh.mapper.CamDevicePoMapper;
import com.garralin.ns.sx.biz.dzzh.mo.VideoCountMo;
import com.garralin.ns.sx.biz.dzzh.service.CamDeviceService;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class CamDeviceServiceImpl implements CamDeviceService {

    @Autowired
    private CamDevicePoMapper camDevicePoMapper;
    @Override
    public void saveCamDevice(CamDevicePo addRecord) {
        camDevicePoMapper.insert(addRecord);
    }

    @Override
    public void updateCamDeviceById(CamDevicePo updateRecord) {
        camDevicePoMapper.updateById(updateRecord);
    }

    @Override
    public void delCamDeviceById(String id) {
        camDevicePoMapper.deleteById(id);
    }

    @Override
    public VideoCountMo getVideoCount(String spService, String statusValid) {

        VideoCountMo videoCountMo = new VideoCountMo();
        // Total, online and offline counts come from separate queries, so the rate is taken
        // against the total rather than against online plus offline.
        int totalCount = this.camDevicePoMapper.getTotalCount(spService, statusValid);
        videoCountMo.setTotalCount(totalCount);

        // Both status counts pass the enum's value() with the same filters; only the status
        // argument differs between the two calls.
        int onlineCount = this.camDevicePoMapper.getOnlineStatus(CamDeviceOnlineEnum.在线.value(), spService,statusValid);
        int offLineCount = this.camDevicePoMapper.getOnlineStatus(CamDeviceOnlineEnum.离线.value(), spService, statusValid);
        videoCountMo.setOnlineCount(onlineCount);
        videoCountMo.setOffLineCount(offLineCount);

        // 无设备时在线率为0
        BigDecimal result = BigDecimal.ZERO;
        // The rate is a percentage kept to two decimals and rounded half up: 7 online of 9 total
        // gives 700 / 9 = 77.777..., stored as 77.78.
        if (totalCount > 0) {
            result=new BigDecimal(onlineCount*100).divide(new BigDecimal(totalCount), 2, BigDecimal.ROUND_HALF_UP);
        }
        videoCountMo.setOnlineRate(result.doubleValue());
        return videoCountMo;
    }
}

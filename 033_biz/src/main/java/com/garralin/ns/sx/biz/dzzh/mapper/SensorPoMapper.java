/*
 * Declares MyBatis statements for sensor records beside the BaseMapper CRUD for SensorPo. They
 * cover lookups by sensor id or video sensor code, a paged device list, and int results by service
 * and online status. Status work runs over HashSet id groups bound as updateIds.
 */
package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sx.biz.dzzh.entity.SensorPo;
import com.garralin.ns.sx.biz.dzzh.enums.SersorOnlineStatusEnum;
import com.garralin.ns.sx.biz.dzzh.seo.CameraDisasterDeviceSeo;

import java.util.HashSet;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SensorPoMapper extends BaseMapper<SensorPo> {

    void updateStatusByIds(@Param("updateIds") HashSet<String> info);

    SensorPo getById(@Param("sensorId")String sensorId);

    SensorPo getByVideoSensorCode(@Param("videoSensorCode")String videoSensorCode);

    /**
     * The return type is boolean, so for an update statement MyBatis returns true when at least
     * one row changed.
     */
    boolean updateVideoSensorOnlineStatus(@Param("videoSensorCode")String videoSensorCode, @Param("onlineStatusEnum") SersorOnlineStatusEnum onlineStatusEnum);

    IPage<SensorPo> getDeviceList(@Param("page") IPage<SensorPo> page, @Param("seo") CameraDisasterDeviceSeo seo);

    int getTotalCount(@Param("spService") String spService);

    int getOnlineStatus(@Param("onlineStatus") int onlineStatus,@Param("spService") String spService);

    List<SensorPo> getSensorListBySensorIds(@Param("updateIds") HashSet<String> info);

}

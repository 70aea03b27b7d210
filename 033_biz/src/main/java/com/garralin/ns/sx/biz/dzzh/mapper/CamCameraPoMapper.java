/*
 * Declares MyBatis statements for camera records on top of the CRUD methods that CamCameraPo
 * inherits from MyBatis-Plus BaseMapper. Camera searches and camera-device listings each come in
 * three forms over one filter object: a full list, a page and a count. The other methods look
 * cameras up by camera id, by sp camera id plus service, or by device id, and change status for
 * groups of ids. Each argument reaches its statement under its @Param name, so renaming one breaks
 * that binding.
 */
package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sx.biz.dzzh.dto.CamCameraDeviceDto;
import com.garralin.ns.sx.biz.dzzh.dto.CamCameraDto;
import com.garralin.ns.sx.biz.dzzh.entity.CamCameraPo;
import com.garralin.ns.sx.biz.dzzh.enums.CamCameraStatusValidEnum;
import com.garralin.ns.sx.biz.dzzh.seo.CamCameraSeo;
import com.garralin.ns.sx.biz.dzzh.seo.CameraDeviceSeo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CamCameraPoMapper extends BaseMapper<CamCameraPo> {
    List<CamCameraDto> searchList(@Param("seo")CamCameraSeo seo);

    IPage<CamCameraDto> searchListPage(@Param("page")IPage<CamCameraDto> page, @Param("seo")CamCameraSeo seo);

    int searchCount( @Param("seo")CamCameraSeo seo);

    CamCameraDeviceDto getCameraDeviceByCameraId(@Param("cameraId")String cameraId);

    CamCameraPo getCameraBySpCameraId(@Param("spCameraId")String spCameraId,@Param("spService") String spService);

    List<CamCameraPo> getCamerasByDeviceId(@Param("deviceId")String deviceId);

    int updateStatusByIds(@Param("ids") Set<String> ids, @Param("isIn") boolean isIn,@Param("valid") CamCameraStatusValidEnum valid,@Param("syncInfo") String syncInfo);

    /**
     * The argument must be a HashSet, not just any Set, and the caller gets nothing back.
     */
    void updateCameraStatusByIds(@Param("cameraUpdateIds") HashSet<String> info);

    List<CamCameraDeviceDto> listCameraDevice(@Param("seo")CameraDeviceSeo seo);

    IPage<CamCameraDeviceDto> listCameraDevicePage(@Param("page")IPage<CamCameraDeviceDto> page, @Param("seo")CameraDeviceSeo seo);

    int listCameraDeviceCount(@Param("seo")CameraDeviceSeo seo);

    int changeCameraStatus(@Param("deviceIds") List<String> deviceIds);
}

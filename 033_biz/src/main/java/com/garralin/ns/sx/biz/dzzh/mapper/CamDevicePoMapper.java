/*
 * Declares MyBatis statements for device records beside the BaseMapper CRUD methods of
 * CamDevicePo. Device searches come as a list, a page and a count over a CamDeviceSeo bound as
 * camDeviceSeo. Other methods page devices by a CameraDisasterDeviceSeo, return int results
 * filtered by service, validity, online status or region code pattern, and change status for sets
 * of ids.
 */
package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sx.biz.dzzh.dto.CamDeviceDto;
import com.garralin.ns.sx.biz.dzzh.entity.CamDevicePo;
import com.garralin.ns.sx.biz.dzzh.enums.CamDeviceOnlineEnum;
import com.garralin.ns.sx.biz.dzzh.enums.StatusValidEnum;
import com.garralin.ns.sx.biz.dzzh.seo.CamDeviceSeo;
import com.garralin.ns.sx.biz.dzzh.seo.CameraDisasterDeviceSeo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CamDevicePoMapper extends BaseMapper<CamDevicePo> {
    List<CamDeviceDto> searchList(@Param("camDeviceSeo")CamDeviceSeo camDeviceSeo);


    IPage<CamDeviceDto> searchListPage(@Param("page")IPage<CamDeviceDto> page,@Param("camDeviceSeo") CamDeviceSeo camDeviceSeo);

    int searchCount(@Param("camDeviceSeo")CamDeviceSeo camDeviceSeo);

    int updateStatusByIds(@Param("ids") Set<String> ids, @Param("isIn") boolean isIn, @Param("valid") StatusValidEnum valid, @Param("online") CamDeviceOnlineEnum offline);

    void updateSensorStatusByIds(@Param("camDeviceUpdateIds") HashSet<String> info);

    /**
     * The IPage is raw, so its records carry no element type and reading them needs an unchecked
     * cast.
     */
    IPage getDeviceList(@Param("page") IPage<CamDevicePo> page, @Param("seo") CameraDisasterDeviceSeo seo);

    int getTotalCount(@Param("spService") String spService,@Param("statusValid") String statusValid);

    int getOnlineStatus(@Param("onlineStatus") String onlineStatus,@Param("spService") String spService,@Param("statusValid") String statusValid);

    int changeDeviceStatus(@Param("deviceIds") List<String> deviceIds);

    int searchCountByRegionCodeLike(@Param("regionCodeLike")String code);

    int searchCountOnlineByRegionCodeLike(@Param("regionCodeLike")String code);
}

/*
 * Serves camera data over HTTP: deviceInfo loads one camera by ID, and devicePage lists cameras
 * filtered either by a region code prefix or by a point and distance. Both read rows through
 * CamCameraPoMapper and turn each CamCameraDeviceDto into a CameraDeviceVo the same way. Each one
 * gets a bean copy, then the name, the online flag and Double coordinates. It then gets a player
 * URL built from one of two configurable templates, chosen by the device's spService code.
 */
package com.garralin.ns.sx.biz.dzzh.controller;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.sx.biz.dzzh.dto.CamCameraDeviceDto;
import com.garralin.ns.sx.biz.dzzh.enums.CamDeviceOnlineEnum;
import com.garralin.ns.sx.biz.dzzh.enums.CamDeviceSpServiceEnum;
import com.garralin.ns.sx.biz.dzzh.mapper.CamCameraPoMapper;
import com.garralin.ns.sx.biz.dzzh.seo.CameraDeviceSeo;
import com.garralin.ns.sx.biz.dzzh.vo.CameraDeviceSearchVo;
import com.garralin.ns.sx.biz.dzzh.vo.CameraDeviceVo;
import com.garralin.ns.sys.dto.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/camera/info")
@Api(tags = "地灾视频设备")
public class CameraDeviceController {

    @Autowired
    private CamCameraPoMapper camCameraPoMapper;
    @Autowired
    private DistrictService districtService;

    /**
     * Player URL template for devices whose spService matches CamDeviceSpServiceEnum.山西省铁塔. Every
     * "{}" in it is replaced by the camera ID, and the default applies when the property is not
     * configured.
     */
    @Value("${sx.disaster.videomonitor.template:http://203.0.113.10:9377/camera-ws/index.html#/videoPage/{}}")
    private String sxttVideomonitorTemplate;

    /**
     * Same substitution, used for devices whose spService matches CamDeviceSpServiceEnum.地灾摄像头.
     */
    @Value("${sx.disaster.dzVideomonitor.template:https://videoportal.example:9110/dzzh/#/videoPage/{}}")
    private String dzVideomonitorTemplate;

    @RequestMapping(value = "/deviceInfo", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "获取视频设备详情")
    public RestResult<CameraDeviceVo> deviceInfo(String cameraId) {
        CamCameraDeviceDto dto = camCameraPoMapper.getCameraDeviceByCameraId(cameraId);
        CameraDeviceVo vo = new CameraDeviceVo();
        // The bean copy comes first so the setters below overwrite any copied values of the same
        // name, and so the spService check reads the copied code.
        BeanUtils.copyProperties(dto, vo);
        vo.setName(dto.getDeviceName());
        // True only when the stored online value equals the 在线 enum's value; a null or any other
        // value gives false.
        vo.setOnline(CamDeviceOnlineEnum.在线.value().equals(dto.getOnline()));
        vo.setLongitude(Convert.toDouble(dto.getLongitude()));
        vo.setLatitude(Convert.toDouble(dto.getLatitude()));
        // Other spService codes get no URL here, so videomonitorUrl keeps whatever the copy left.
        // Example: cameraId "C01" turns ".../videoPage/{}" into ".../videoPage/C01".
        if(Objects.equals(vo.getSpService(), CamDeviceSpServiceEnum.山西省铁塔.getCode())){
            vo.setVideomonitorUrl(sxttVideomonitorTemplate.replace("{}", vo.getCameraId()));
        }else if(Objects.equals(vo.getSpService(), CamDeviceSpServiceEnum.地灾摄像头.getCode())){
            vo.setVideomonitorUrl(dzVideomonitorTemplate.replace("{}", vo.getCameraId()));
        }
        return RestResult.success(vo);
    }

    @RequestMapping(value = "/devicePage", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "获取视频设备分页")
    public RestResult<IPage<CameraDeviceVo>> devicePage(CameraDeviceSearchVo searchVo) {
        CameraDeviceSeo seo = new CameraDeviceSeo();
        seo.setKeyword(searchVo.getDeviceName());

        // A region code takes precedence, so distance and coordinates from the search are then
        // ignored.
        if(StrUtil.isNotBlank(searchVo.getRegionCode())){
            DistrictItemDTO item = districtService.getDistrictItemDetail(null, searchVo.getRegionCode());
            // Each district level keeps two more leading digits: level 1 keeps 2 and level 5 keeps
            // 10, so a level 3 code "123456789012" becomes "123456". Levels outside 1 to 5 keep
            // "000".
            Integer level = (int)item.getLevelIndex().shortValue();
            String regionLike = "000";
            if(level == 1){
                regionLike = item.getCode().substring(0, 2);
            }else if(level == 2){
                regionLike = item.getCode().substring(0, 4);
            }else if(level == 3){
                regionLike = item.getCode().substring(0, 6);
            }else if(level == 4){
                regionLike = item.getCode().substring(0, 8);
            }else if(level == 5){
                regionLike = item.getCode().substring(0, 10);
            }
            seo.setRegionCodeLike(regionLike);
        }else{
            seo.setDistance(searchVo.getDistance());
            seo.setLatitude(searchVo.getLatitude());
            seo.setLongitude(searchVo.getLongitude());
        }

        // Always asks for the first page of at most 1000 rows, since the search passes no page
        // number or size on.
        IPage<CamCameraDeviceDto> devicePage = camCameraPoMapper.listCameraDevicePage(Page.of(1, 1000), seo);
        List<CameraDeviceVo> records = devicePage.getRecords().stream().map(po -> {
            CameraDeviceVo vo = new CameraDeviceVo();
            BeanUtils.copyProperties(po, vo);
            vo.setName(po.getDeviceName());
            vo.setOnline(CamDeviceOnlineEnum.在线.value().equals(po.getOnline()));
            vo.setLongitude(Convert.toDouble(po.getLongitude()));
            vo.setLatitude(Convert.toDouble(po.getLatitude()));
            if(Objects.equals(vo.getSpService(), CamDeviceSpServiceEnum.山西省铁塔.getCode())){
                vo.setVideomonitorUrl(sxttVideomonitorTemplate.replace("{}", vo.getCameraId()));
            }else if(Objects.equals(vo.getSpService(), CamDeviceSpServiceEnum.地灾摄像头.getCode())){
                vo.setVideomonitorUrl(dzVideomonitorTemplate.replace("{}", vo.getCameraId()));
            }
            return vo;
        }).collect(Collectors.toList());

        IPage<CameraDeviceVo> listVoPager = new Page<>();
        listVoPager.setTotal(devicePage.getTotal());
        listVoPager.setRecords(records);
        return RestResult.success(listVoPager);
    }

}

/*
 * Serves disaster-monitoring statistics for an area: counts by monitoring point type, counts by
 * hidden-danger point type, and online versus offline devices and sensors. Each handler first
 * normalizes the area code with CamDeviceRegionService.areaCodeFormat and only then queries
 * WarningEventService, so all three queries see the same code format. Exceptions propagate to the
 * caller rather than being wrapped into an error result.
 */
package com.garralin.ns.sx.biz.dzzh.controller;

import com.garralin.ns.sx.biz.dzzh.mo.HiddenTypeCountMo;
import com.garralin.ns.sx.biz.dzzh.mo.MonitorTypeCountMo;
import com.garralin.ns.sx.biz.dzzh.service.CamDeviceRegionService;
import com.garralin.ns.sx.biz.dzzh.service.WarningEventService;
import com.garralin.ns.sx.biz.dzzh.vo.MonitorTypeCountVo;
import com.garralin.ns.sys.dto.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @className DzzhStatisticsController
 * @description 地灾统计
 */
@Controller
@RequestMapping("/dzzh/statistics")
@Api(tags = "地灾监测统计")
public class DzzhStatisticsController {

    @Autowired
    private WarningEventService warningEventService;

    @Autowired
    private CamDeviceRegionService camDeviceRegionService;

    @RequestMapping(value = "/monitorPointType", method = {RequestMethod.POST })
    @ResponseBody
    @ApiOperation(value = "监测点类型统计")
    public RestResult<?> monitorPointTypeMoList(@RequestParam(required = true, value = "areaCode") String areaCode) throws Exception {
        // areaCode is required, and the formatted value replaces the raw one before the query.
        areaCode = camDeviceRegionService.areaCodeFormat(areaCode);
        List<MonitorTypeCountMo> monitorPointTypeMoMoList = warningEventService.getMonitorPointType(areaCode);
        return RestResult.success(monitorPointTypeMoMoList);
    }

    @RequestMapping(value = "/hiddenPointType", method = { RequestMethod.POST})
    @ResponseBody
    @ApiOperation(value = "隐患点类型统计")
    public RestResult<?> hiddenPointTypeMoList(@RequestParam(required = true, value = "areaCode") String areaCode) throws Exception {
        areaCode = camDeviceRegionService.areaCodeFormat(areaCode);
        List<HiddenTypeCountMo> monitorPointTypeMoMoList = warningEventService.getHiddenPointType(areaCode);
        return RestResult.success(monitorPointTypeMoMoList);
    }

    @RequestMapping(value = "/getDeviceSensorOnline", method = {RequestMethod.POST })
    @ResponseBody
    @ApiOperation(value = "统计设备传感器在线数量")
    public RestResult<MonitorTypeCountVo> deviceSensorOnlineList(@RequestParam("areaCode") String areaCode) throws Exception {
        areaCode = camDeviceRegionService.areaCodeFormat(areaCode);
        // The service returns rows tagged by type code, and the loop below folds them into one
        // object.
        List<MonitorTypeCountMo> monitorPointTypeMoMoList = warningEventService.getDeviceSensorOnline(areaCode);

        MonitorTypeCountVo vo = new MonitorTypeCountVo();
        // Type codes match case-insensitively. A null count becomes 0, unknown codes are skipped,
        // and a repeated code overwrites the earlier value. A code missing from the result leaves
        // its field at the default. Example: rows onlineDevice 8 and offlineDevice null give
        // online 8 and offline 0.
        for(MonitorTypeCountMo mo : monitorPointTypeMoMoList){
            if(StringUtils.equalsIgnoreCase(mo.getTypeCode(), "onlineDevice")){
                vo.setDeviceOnlineCount(mo.getCount() == null ? 0L : mo.getCount().longValue());
            }else if(StringUtils.equalsIgnoreCase(mo.getTypeCode(), "offlineDevice")){
                vo.setDeviceOffLineCount(mo.getCount() == null ? 0L : mo.getCount().longValue());
            }else if(StringUtils.equalsIgnoreCase(mo.getTypeCode(), "onlineSensor")){
                vo.setSensorOnlineCount(mo.getCount() == null ? 0L : mo.getCount().longValue());
            }else if(StringUtils.equalsIgnoreCase(mo.getTypeCode(), "offlineSensor")){
                vo.setSensorOffLineCount(mo.getCount() == null ? 0L : mo.getCount().longValue());
            }
        }
        // fitRate runs only after the loop, once every count the rows supply has been assigned.
        vo.fitRate();
        return RestResult.success(vo);
    }
}

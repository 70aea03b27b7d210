/*
 * Serves monitoring point data through MonitorRecordService: a paged list filtered by
 * MonitorRecordSeo and a summary map for an area. Both handlers accept GET and POST. Both catch
 * any exception and return an error result with its message instead of failing the request.
 */
package com.garralin.ns.sx.biz.dzzh.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sx.biz.dzzh.entity.MonitorRecord;
import com.garralin.ns.sx.biz.dzzh.seo.MonitorRecordSeo;
import com.garralin.ns.sx.biz.dzzh.service.MonitorRecordService;
import com.garralin.ns.sys.dto.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description 监测点
 **/
@Controller
@RequestMapping("/dzzh/monitorRecord")
@Api(tags = "监测点")
public class DzzhMonitorRecordController {
    @Autowired
    private MonitorRecordService monitorRecordService;

    @RequestMapping(value = "/page", method = { RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    @ApiOperation(value = "分页获取监测点信息")
    public RestResult<?> page(MonitorRecordSeo monitorRecordSeo) {
        try {
            IPage<MonitorRecord> monitorRecordGiPager = monitorRecordService.page(monitorRecordSeo);
            return RestResult.success(monitorRecordGiPager);
        } catch (Exception e) {
            return RestResult.error(e.getMessage());
        }
    }

    @RequestMapping(value = "/monitorRecordList", method = { RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    @ApiOperation(value = "获取监测点统计信息")
    public RestResult<?> monitorRecordList(String areaCode) {
        try {
            Map<String, Object> monitorRecordList = monitorRecordService.monitorRecordList(areaCode);
            return RestResult.success(monitorRecordList);
        } catch (Exception e) {
            return RestResult.error(e.getMessage());
        }
    }
}

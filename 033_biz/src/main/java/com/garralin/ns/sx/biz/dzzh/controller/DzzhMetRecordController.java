/*
 * Serves weather warning data by handing request parameters to MetRecordService. It returns a
 * paged list, a summary map for an area and time, and a count per warning grade. Each handler
 * accepts GET and POST and binds its parameters from the request. Any exception from the service
 * becomes an error result carrying the exception's message, so callers always receive a
 * RestResult.
 */
package com.garralin.ns.sx.biz.dzzh.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sx.biz.dzzh.entity.MetRecord;
import com.garralin.ns.sx.biz.dzzh.seo.MetRecordSeo;
import com.garralin.ns.sx.biz.dzzh.service.MetRecordService;
import com.garralin.ns.sx.biz.dzzh.vo.QxyjGradeCountVo;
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
 * @Description 气象预警
 **/
@Controller
@RequestMapping("/dzzh/weatherWarning")
@Api(tags = "气象预警")
public class DzzhMetRecordController {
    @Autowired
    private MetRecordService metRecordService;

    @RequestMapping(value = "/page", method = { RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    @ApiOperation(value = "分页获取气象预警信息")
    public RestResult<?> page(MetRecordSeo metRecordSeo) {
        try {
            IPage<MetRecord> yhdRecordGiPager = metRecordService.page(metRecordSeo);
            return RestResult.success(yhdRecordGiPager);
        } catch (Exception e) {
            return RestResult.error(e.getMessage());
        }
    }

    @RequestMapping(value = "/metRecordList", method = { RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    @ApiOperation(value = "获取气象预警点统计信息")
    public RestResult<?> metRecordList(String areaCode,String uptime) {
        try {
            Map<String, Object> metRecordList = metRecordService.metRecordList(areaCode,uptime);
            return RestResult.success(metRecordList);
        } catch (Exception e) {
            return RestResult.error(e.getMessage());
        }
    }

    @RequestMapping(value = "/qxyjGradeCount", method = { RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    @ApiOperation(value = "获取气象预警各等级数量")
    public RestResult<?> qxyjGradeCount(String areaCode) {
        try {
            QxyjGradeCountVo qxyjGradeCount = metRecordService.qxyjGradeCount(areaCode);
            return RestResult.success(qxyjGradeCount);
        } catch (Exception e) {
            return RestResult.error(e.getMessage());
        }
    }
}

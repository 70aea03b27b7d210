/*
 * Serves operation-log queries under "businessOperationLog": a POST returns one page of logs
 * filtered by the bound BusinessOperationLog, and a GET writes the matching logs to the response
 * through FileUtil.exportListMapToExcel. Both endpoints delegate the query to
 * BusinessOperationLogService; the page endpoint maps failures to an error response, while the
 * export endpoint logs them and rethrows.
 */
package com.garralin.ns.rule.controller;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.rule.dto.ResponseDataBaseDto;
import com.garralin.ns.rule.entity.BusinessOperationLog;
import com.garralin.ns.rule.service.BusinessOperationLogService;
import com.garralin.ns.rule.util.FileUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 描述 : 业务操作日志的分页查询与导出
 *
 */
@Api(tags = "操作日志接口")
@RestController
@RequestMapping("businessOperationLog")
public class BusinessOperationLogController {

    private static final Logger log = LoggerFactory.getLogger(BusinessOperationLogController.class);

    @Resource
    private BusinessOperationLogService businessOperationLogService;

    @ApiOperation(value = "分页查询操作日志：rows(每页的查询数据)、page(页码)必填;businessName(业务名称)、ruleName(规则名称)、type(操作类型)、alisName(操作人名称)、startQueryDate(起始查询时间)、endQueryDate(截止查询时间)选填")
    @PostMapping(value = "getBusinessOperationLogPage", produces = "application/json;charset=UTF-8")
    public ResponseDataBaseDto getBusinessOperationLogPage(HttpServletRequest request, @ModelAttribute BusinessOperationLog businessOperationLog) throws Exception {
        ResponseDataBaseDto responseDataBaseDto = new ResponseDataBaseDto();
        try {
            // The bound log carries the paging values and optional filters listed above, and its
            // records go under "rows" and the total count under "total", the same keys as the
            // business page.
            IPage<BusinessOperationLog> businessOperationLogIPage = businessOperationLogService.getBusinessOperationLogPage(businessOperationLog);
            responseDataBaseDto.put("rows", businessOperationLogIPage.getRecords());
            responseDataBaseDto.put("total", businessOperationLogIPage.getTotal());
        } catch (Exception e) {
            return ResponseDataBaseDto.error(e.getMessage());
        }
        return responseDataBaseDto;
    }

    @ApiOperation(value = "导出查询操作日志：businessName(业务名称)、ruleName(规则名称)、type(操作类型)、alisName(操作人名称)、startQueryDate(起始查询时间)、endQueryDate(截止查询时间)选填")
    @GetMapping(value = "exportBusinessOperationLogPage", produces = "application/json;charset=UTF-8")
    public void exportBusinessOperationLogPage(@ModelAttribute BusinessOperationLog businessOperationLog, HttpServletResponse response) throws Exception {
        try {
            // 获取需要导出的数据
            List<Map<String, Object>> exportDataList = businessOperationLogService.getExportBusinessOperationLogList(businessOperationLog);
            // The service returns each row as a Map, which FileUtil.exportListMapToExcel writes
            // straight into the HTTP response, so this method returns nothing itself.
            FileUtil.exportListMapToExcel(response, exportDataList);
        } catch (Exception e) {
            // With no DTO to return, a failure is logged with the current time from DateUtil.now()
            // and rethrown as IllegalAccessException carrying only the original message.
            log.error(DateUtil.now() + "导出失败，请联系管理员！");
            throw new IllegalAccessException(e.getMessage());
        }
    }
}

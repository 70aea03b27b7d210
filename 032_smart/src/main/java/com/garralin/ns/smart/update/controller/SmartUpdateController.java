/*
 * Exposes the linked update tool over HTTP under /smart/update. It covers the business list and
 * statistics, paged update records and record detail, and, for one update, its analysis task,
 * parameters, log and service metadata. Each handler passes its input straight to
 * SmartUpdateService and wraps the return value in RestResult.success. Any exception is printed
 * and turned into RestResult.error carrying the exception's localized message, so callers learn of
 * a failure from the result body rather than from an exception reaching Spring. The handlers keep
 * no state; the injected service is their only shared collaborator.
 */
package com.garralin.ns.smart.update.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskLog;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskParam;
import com.garralin.ns.geoserver3.dto.UpdateToolDTO;
import com.garralin.ns.smart.update.dto.UpdateRecordDTO;
import com.garralin.ns.smart.update.dto.UpdateRecordFilterDTO;
import com.garralin.ns.smart.update.dto.UpdateStatResultDTO;
import com.garralin.ns.smart.update.entity.TbUpdateBusiness;
import com.garralin.ns.smart.update.service.SmartUpdateService;
import com.garralin.ns.sys.dto.RestResult;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "联动更新工具相关接口")
@RestController
@CrossOrigin
@RequestMapping("/smart/update")
public class SmartUpdateController {

    /**
     * Field-injected by Spring; all eight handlers delegate to this one service.
     */
    @Autowired
    private SmartUpdateService smartUpdateService;


    @ApiOperation("1-更新业务列表查询")
    @ApiOperationSupport(order = 1)
    @GetMapping("/business/list")
    public RestResult<List<TbUpdateBusiness>> queryBusiness() {
        try {
            return RestResult.success(smartUpdateService.queryBusiness());
        } catch (Exception ex) {
            ex.printStackTrace();
            return RestResult.error(ex.getLocalizedMessage());
        }
    }


    @ApiOperation("2-更新业务统计")
    @ApiOperationSupport(order = 2)
    @PostMapping("/business/stat")
    public RestResult<UpdateStatResultDTO> statBusiness(@RequestBody UpdateRecordFilterDTO filter) {
        try {
            return RestResult.success(smartUpdateService.stat(filter));
        } catch (Exception ex) {
            ex.printStackTrace();
            return RestResult.error(ex.getLocalizedMessage());
        }
    }


    @ApiOperation("3-更新记录分页查询")
    @ApiOperationSupport(order = 3)
    @PostMapping("/record/page")
    public RestResult<IPage<UpdateRecordDTO>> queryUpdateContent(@RequestBody UpdateRecordFilterDTO filter) {
        try {
            return RestResult.success(smartUpdateService.pageUpdateRecord(filter));
        } catch (Exception ex) {
            ex.printStackTrace();
            return RestResult.error(ex.getLocalizedMessage());
        }
    }


    @ApiOperation("4-更新记录详情查询")
    @ApiOperationSupport(order = 4)
    @GetMapping("/record/detail")
    public RestResult<UpdateToolDTO.UpdateRecordDetail> statBusiness(@RequestParam String uniqueTaskId) {
        try {
            return RestResult.success(smartUpdateService.queryUpdateRecordDetail(uniqueTaskId));
        } catch (Exception ex) {
            ex.printStackTrace();
            return RestResult.error(ex.getLocalizedMessage());
        }
    }


    @ApiOperation("5-更新任务查询")
    @ApiOperationSupport(order = 5)
    @GetMapping("/task")
    public RestResult<TbAnalysisTask> queryUpdateTask(@RequestParam String uniqueTaskId) {
        try {
            return RestResult.success(smartUpdateService.queryUpdateTask(uniqueTaskId));
        } catch (Exception ex) {
            ex.printStackTrace();
            return RestResult.error(ex.getLocalizedMessage());
        }
    }


    @ApiOperation("6-更新任务参数查询")
    @ApiOperationSupport(order = 6)
    @GetMapping("/task/param")
    public RestResult<TbAnalysisTaskParam> queryUpdateTaskParam(@RequestParam String uniqueTaskId) {
        try {
            return RestResult.success(smartUpdateService.queryUpdateTaskParam(uniqueTaskId));
        } catch (Exception ex) {
            ex.printStackTrace();
            return RestResult.error(ex.getLocalizedMessage());
        }
    }


    @ApiOperation("7-更新任务日志查询")
    @ApiOperationSupport(order = 7)
    @GetMapping("/task/log")
    public RestResult<List<TbAnalysisTaskLog>> queryUpdateTaskLog(@RequestParam String uniqueTaskId) {
        try {
            return RestResult.success(smartUpdateService.queryUpdateTaskLog(uniqueTaskId));
        } catch (Exception ex) {
            ex.printStackTrace();
            return RestResult.error(ex.getLocalizedMessage());
        }
    }


    @ApiOperation("8-更新服务元数据查询")
    @ApiOperationSupport(order = 8)
    @GetMapping("/service/metadata")
    public RestResult<ServiceMetadataDAO> queryUpdateServiceMetadata(@RequestParam String updateServiceId) {
        try {
            return RestResult.success(smartUpdateService.queryUpdateServiceMetadata(updateServiceId));
        } catch (Exception ex) {
            ex.printStackTrace();
            return RestResult.error(ex.getLocalizedMessage());
        }
    }

}

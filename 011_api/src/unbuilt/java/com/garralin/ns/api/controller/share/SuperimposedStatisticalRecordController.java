/*
 * Adds, deletes and pages superimposed-statistics records through
 * SuperimposedStatisticalRecordService. Adding takes the whole record as a JSON string in
 * paramString, while delete and paging bind record fields straight from request parameters. Each
 * handler catches any exception and returns a failure built from its message through BaseResponse
 * or EasyUIResponse, in place of the response it was filling. Paged results return the stored
 * entities as rows, without converting them to DTOs.
 */
package com.garralin.ns.api.controller.share;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.share.entity.SuperimposedStatisticalRecord;
import com.garralin.ns.share.service.SuperimposedStatisticalRecordService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "叠加统计记录")
@RestController
@RequestMapping("superimposedStatisticalRecord")
public class SuperimposedStatisticalRecordController {

    private static final Logger log = LoggerFactory.getLogger(SuperimposedStatisticalRecordController.class);

    @Resource
    private SuperimposedStatisticalRecordService superimposedStatisticalRecordService;

    /**
     * 新增叠加统计记录
     */
    @ApiOperation(value = "新增叠加统计记录:firstTableId(选择第一个图层的id)、firstTableName(选择第一个图层的名称)、secondTableId(选择第二个图层的名称)、secondTableName(选择第一个图层的id)、param(叠加统计参数)必填")
    @OpLog(name = "新增叠加统计记录", opType = OpLog.OpType.add)
    @PostMapping(value = "addSuperimposedStatisticalRecord", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public BaseResponse addSuperimposedStatisticalRecord(@RequestParam("paramString") String paramString) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // fastjson maps the JSON keys onto SuperimposedStatisticalRecord's properties;
            // malformed JSON throws and becomes a failure response.
            SuperimposedStatisticalRecord superimposedStatisticalRecord = JSONObject.parseObject(paramString, SuperimposedStatisticalRecord.class);
            // The creation time is set on the server, replacing any createTime sent in the JSON.
            superimposedStatisticalRecord.setCreateTime(new Date());
            // data holds whatever the service's add method returns for the new record.
            response.setData(superimposedStatisticalRecordService.addSuperimposedStatisticalRecord(superimposedStatisticalRecord));
        } catch (Exception e) {
            // The failure path returns a separate BaseResponse, which the declared BaseResponse
            // return type allows alongside the BaseObjectResponse built above.
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * 删除叠加统计记录
     */
    @ApiOperation(value = "删除叠加统计记录:id(叠加统计记录id)必填")
    @OpLog(name = "删除叠加统计记录", opType = OpLog.OpType.del)
    @PostMapping(value = "deleteSuperimposedStatisticalRecord", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public BaseResponse deleteSuperimposedStatisticalRecord(@ModelAttribute SuperimposedStatisticalRecord superimposedStatisticalRecord) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service decides which bound fields identify the record to delete; on success,
            // data carries a fixed confirmation message.
            superimposedStatisticalRecordService.deleteSuperimposedStatisticalRecord(superimposedStatisticalRecord);
            response.setData("叠加统计记录删除成功");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * 分页查询叠加统计记录
     */
    @ApiOperation(value = "分页查询叠加统计记录：page(分页查询时，页码)、rows(分页查询时，每页的数量)必填，name(分页查询时，叠加的图层名称)、startTime(分页查询时，叠加任务起始创建时间)、endTime(分页查询时，叠加任务结束创建时间)、选填")
    @PostMapping(value = "getSuperimposedStatisticalRecordPage", produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public EasyUIResponse querySuperimposedStatisticalRecordPage(@ModelAttribute SuperimposedStatisticalRecord superimposedStatisticalRecord) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Paging inputs and filters travel on the same bound entity, and the service reads
            // both to build the page.
            IPage<SuperimposedStatisticalRecord> superimposedStatisticalRecordIPage = superimposedStatisticalRecordService.getSuperimposedStatisticalRecordPage(superimposedStatisticalRecord);
            response.setRows(superimposedStatisticalRecordIPage.getRecords());
            // total counts every matching record, while rows holds only the current page.
            response.setTotal(superimposedStatisticalRecordIPage.getTotal());
        } catch (Exception e) {
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }
}

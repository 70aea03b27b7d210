/*
 * Exposes HTTP endpoints under "superimposedStatisticalRecord" for overlay statistics records:
 * creating a record from one JSON string, deleting one, paging through them, and listing the
 * result fields for a pair of layer nodes. Each handler passes its bound input to
 * SuperimposedStatisticalRecordService and wraps what comes back in a response object. An
 * exception from parsing or from the service becomes a failure response built from the exception's
 * message, so it does not propagate to the caller. Only the create path changes the input,
 * stamping the creation time; the other handlers pass request data through unchanged.
 */
package com.garralin.ns.onemap.controller.djtj;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.onemap.djtj.entity.SuperimposedStatisticalRecord;
import com.garralin.ns.onemap.djtj.service.SuperimposedStatisticalRecordService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.EasyUIResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 叠加统计记录
 */
@Api(tags = "叠加统计记录")
@RestController
@RequestMapping("superimposedStatisticalRecord")
public class SuperimposedStatisticalRecordController {

    private static final Logger LOGGER = LoggerFactory.getLogger(com.garralin.ns.onemap.controller.djtj.SuperimposedStatisticalRecordController.class);

    @Resource
    private SuperimposedStatisticalRecordService superimposedStatisticalRecordService;

    @ApiOperation("新增叠加统计记录:firstTableId(选择第一个图层的id)、firstTableName(选择第一个图层的名称)、" +
            "secondTableId(选择第二个图层的名称)、secondTableName(选择第一个图层的id)、param(叠加统计参数)必填")
    @PostMapping(value = "addSuperimposedStatisticalRecord", produces = "application/json;charset=UTF-8")
    public BaseResponse addSuperimposedStatisticalRecord(@RequestParam("paramString") String paramString){
        // The record arrives as a single JSON form parameter rather than as bound fields, and
        // fastjson maps it onto the entity. Keys that are absent leave their fields unset.
        BaseObjectResponse reponse = new BaseObjectResponse();
        try {
            // Malformed JSON throws here and ends in the catch. A blank string parses to null, so
            // the next line throws NullPointerException, and the client gets a failure whose
            // message is null.
            SuperimposedStatisticalRecord superimposedStatisticalRecord = JSONObject.parseObject(paramString,SuperimposedStatisticalRecord.class);
            // The server sets the creation time before the service call, replacing any createTime
            // supplied in the JSON, so the stored record always carries the moment of the request.
            superimposedStatisticalRecord.setCreateTime(new Date());
            // Whatever the service returns for the new record is sent back as data.
            reponse.setData(superimposedStatisticalRecordService.addSuperimposedStatisticalRecord(superimposedStatisticalRecord));
        }catch (Exception e){
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return reponse;
    }

    @ApiOperation("删除叠加统计记录:id(叠加统计记录id)必填")
    @PostMapping(value = "deleteSuperimposedStatisticalRecord", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteSuperimposedStatisticalRecord(@ModelAttribute SuperimposedStatisticalRecord superimposedStatisticalRecord){
        // @ModelAttribute fills the entity from same-named request parameters. On success, data is
        // a fixed confirmation text and nothing comes back from the service.
        BaseObjectResponse reponse = new BaseObjectResponse();
        try {
            superimposedStatisticalRecordService.deleteSuperimposedStatisticalRecord(superimposedStatisticalRecord);
            reponse.setData("叠加统计记录删除成功");
        }catch (Exception e){
            // This catch returns only the message and does not print the stack trace.
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return reponse;
    }

    @ApiOperation("分页查询叠加统计记录：page(分页查询时，页码)、rows(分页查询时，每页的数量)必填" +
            "，name(分页查询时，叠加的图层名称)、startTime(分页查询时，叠加任务起始创建时间)、endTime(分页查询时，叠加任务结束创建时间)、选填")
    @PostMapping(value = "getSuperimposedStatisticalRecordPage", produces = "application/json;charset=UTF-8")
    public BaseResponse querySuperimposedStatisticalRecordPage(@ModelAttribute SuperimposedStatisticalRecord superimposedStatisticalRecord){
        // EasyUIResponse holds rows plus a total so a grid can page. The page number, page size
        // and optional filters all arrive as fields of the bound entity.
        EasyUIResponse reponse = new EasyUIResponse();
        try {
            IPage<SuperimposedStatisticalRecord> superimposedStatisticalRecordIPage = superimposedStatisticalRecordService.getSuperimposedStatisticalRecordPage(superimposedStatisticalRecord);
            // rows holds only the current page, while total is the full match count reported by
            // the page object. For example, 23 matches with rows=10 on page 3 gives 3 rows and a
            // total of 23.
            reponse.setRows(superimposedStatisticalRecordIPage.getRecords());
            reponse.setTotal(superimposedStatisticalRecordIPage.getTotal());
        }catch (Exception e){
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return reponse;
    }

    @ApiOperation("叠加分析-统计结果导出留痕")
    @GetMapping("/ztfxOutputOplog")
    public BaseResponse ztfxOutputOplog(){
        BaseResponse responseDataBase = new BaseResponse();

        return responseDataBase;
    }


    @ApiOperation("叠加分析-结果图层字段")
    @GetMapping("/queryResultFields")
    public BaseResponse queryResultFields(@RequestParam("layerNodeId1") String layerNodeId1,
                                         @RequestParam("layerNodeId2") String layerNodeId2){
        BaseObjectResponse responseDataBase = new BaseObjectResponse();
        // Filled by the service. If the service throws, a failure response carrying its message
        // is returned instead.
        Map<String, Object> superimposedStatisticalRecordIPage = null;
        try {
            // Both node ids are required request parameters, so Spring rejects a request missing
            // either one before this method runs.
            superimposedStatisticalRecordIPage = superimposedStatisticalRecordService.queryResultFields(layerNodeId1, layerNodeId2);
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        // This point is reached only when the service did not throw, so data is always the map it
        // returned.
        responseDataBase.setData(superimposedStatisticalRecordIPage);
        return responseDataBase;
    }
}

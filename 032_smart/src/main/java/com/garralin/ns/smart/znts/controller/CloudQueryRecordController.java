/*
 * Exposes cloud-query record endpoints under /cloudQueryRecord, forwarding to
 * CloudQueryRecordService and wrapping results in RestResult. Unlike the plan controller, these
 * methods declare throws Exception and have no try/catch, so any service failure leaves the method
 * as an exception. queryPageRecord and cloudQueryRecord normalize missing or invalid paging values
 * before querying, and queryPageRecord also scopes the query to the user resolved from the token.
 * deleteCloudQueryRecord reports failure both for a blank requestId and when the service returns
 * false.
 */
package com.garralin.ns.smart.znts.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.smart.znts.dto.CloudQueryRecordDTO;
import com.garralin.ns.smart.znts.entity.CloudQueryRecord;
import com.garralin.ns.smart.znts.service.CloudQueryRecordService;
import com.garralin.ns.sys.dto.RestResult;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 云查询记录表 前端控制器
 * </p>
 *
 */
@Api(tags = "云查询记录相关接口")
@RestController
    @CrossOrigin
@RequestMapping("/cloudQueryRecord")
public class CloudQueryRecordController {

    /**
     * Target of every endpoint here; each method only prepares arguments and forwards to it.
     */
    @Resource
    private CloudQueryRecordService cloudQueryRecordService;
    /**
     * Used by queryPageRecord to find the current user so records are listed for that user only.
     */
    @Resource
    private ITokenService tokenService;

    @ApiOperation("保存记录")
    @RequestMapping(value = "/saveRecord", method= RequestMethod.POST, produces= MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    public RestResult<String> saveRecord(CloudQueryRecord cloudQueryRecord) throws Exception{
        cloudQueryRecordService.saveRecord(cloudQueryRecord);
        return RestResult.success("操作成功");
    }

    @ApiOperation("查询记录")
    @RequestMapping(value = "/queryPageRecord", method= RequestMethod.GET, produces= MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    public RestResult<IPage> queryPageRecord(CloudQueryRecordDTO cqd,HttpServletRequest request) throws Exception{
        String userId = tokenService.queryCurrentSysUserId();
        // Overwrites any userId the client sent, so a caller cannot page through another user's
        // records by supplying an id.
        cqd.setUserId(userId);
        // Page defaults to 1 and size to 10 whenever either is missing or below 1; for example
        // page=0 and size=-5 become 1 and 10.
        if(cqd.getPage() == null || cqd.getPage() < 1){
            cqd.setPage(1);
        }
        if(cqd.getSize() == null || cqd.getSize() < 1){
            cqd.setSize(10);
        }
        // Because && binds tighter than ||, this reads as null or (neither 1 nor 0), so 0 and 1
        // pass through while null, 2 or -1 become 0.
        if(cqd.getSortByTime() == null || cqd.getSortByTime() != 1 && cqd.getSortByTime() != 0){
            cqd.setSortByTime(0);
        }
        return RestResult.success(cloudQueryRecordService.queryPageRecord(cqd));
    }

    @ApiOperation("删除记录")
    @RequestMapping(value = "/deleteRecord", method= RequestMethod.DELETE, produces= MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    public RestResult<Object> deleteRecord(String id) throws Exception{
        cloudQueryRecordService.deleteRecord(id);
        return RestResult.success("操作成功！");
    }

    @ApiOperation("编辑记录")
    @RequestMapping(value = "/updateRecord", method= RequestMethod.PUT, produces= MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    public RestResult<Object> updateRecord(CloudQueryRecord cloudQueryRecord) throws Exception{
        cloudQueryRecordService.updateRecord(cloudQueryRecord);
        return RestResult.success("操作成功！");
    }

    @ApiOperation(value = "任务记录")
    @GetMapping("/cloudQueryTaskRecord")
    public RestResult<Object> cloudQueryRecord(
            @RequestHeader(name = "Access_token") String token,
            @ApiParam(value = "当前页数",required = false) @RequestParam(name = "currentPage", required = false) Integer currentPage,
            @ApiParam(value = "每页显示记录数",required = false) @RequestParam(name = "pageSize", required = false) Integer pageSize)
            throws Exception{
        // Same paging defaults as queryPageRecord: a missing or sub-1 currentPage becomes 1 and
        // pageSize becomes 10.
        if (currentPage == null || currentPage < 1) {
            currentPage = 1;
        }
        if (pageSize == null || pageSize < 1) {
            pageSize = 10;
        }
        // pageSize is passed before currentPage in this call.
        return RestResult.success(cloudQueryRecordService.findCloudQueryRecord(pageSize, currentPage));
    }

    @ApiOperation(value = "删除云查询记录")
    @GetMapping("/deleteCloudQueryRecord")
    public RestResult<Object> deleteCloudQueryRecord(
            @RequestHeader(name = "Access_token") String token,
            @ApiParam(value = "请求requestId", required = true) @RequestParam(name = "requestId", required = true) String requestId)throws Exception{
        // flag stays false for a blank requestId, so both a blank id and a false result from the
        // service fall through to the same error result.
        boolean flag = false;
        if(StringUtils.isNotBlank(requestId)){
            flag = cloudQueryRecordService.deleteByRequstId(requestId);
            if(flag){
                return RestResult.success("删除云查询记录成功！");
            }
        }
        return RestResult.error("删除云查询记录失败！");
    }

}

/*
 * Stores, lists, edits and deletes cloud query records under /cloudQueryRecord through
 * CloudQueryRecordService. No handler catches exceptions; failures propagate to Spring. The
 * listing is always limited to the logged-in user and has its paging and sort inputs normalised
 * first.
 */
package com.garralin.ns.znts.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sys.dto.RestResult;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.znts.dto.CloudQueryRecordDTO;
import com.garralin.ns.znts.entity.CloudQueryRecord;
import com.garralin.ns.znts.service.CloudQueryRecordService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "云查询记录相关接口")
@RestController
@RequestMapping("/cloudQueryRecord")
public class CloudQueryRecordController {
    @Resource
    private CloudQueryRecordService cloudQueryRecordService;
    @Resource
    private ITokenService tokenService;

    @ApiOperation("保存记录")
    @RequestMapping(value="/saveRecord",method={RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<String> saveRecord(CloudQueryRecord cloudQueryRecord) throws Exception{
        cloudQueryRecordService.saveRecord(cloudQueryRecord);
        return RestResult.success("操作成功");
    }

    /**
     * Lists records one page at a time, after fixing the user and cleaning up the paging and sort
     * values.
     */
    @ApiOperation("查询记录")
    @RequestMapping(value="/queryPageRecord",method={RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public RestResult<IPage> queryPageRecord(CloudQueryRecordDTO cqd, HttpServletRequest request) throws Exception{
        // The user id comes from the current login, not the request, so any userId sent by the
        // client is overwritten.
        String userId = tokenService.queryCurrentSysUserId();//当前登录用户id
        cqd.setUserId(userId);
        // A missing or non-positive page falls back to 1, and a missing or non-positive size to
        // 10: page=0 gives page 1, size=-5 gives size 10.
        if(cqd.getPage() == null || cqd.getPage()<1){
            cqd.setPage(1);
        }
        if(cqd.getSize() == null || cqd.getSize()<1){
            cqd.setSize(10);
        }
        // Since && binds tighter than ||, any value other than 0 or 1 is reset: null → 0, 5 → 0, 1
        // stays 1.
        if(cqd.getSortByTime() == null || cqd.getSortByTime()!=1 && cqd.getSortByTime()!=0){
            cqd.setSortByTime(0);//默认时间顺序，0：逆序 1：顺序
        }
        return RestResult.success(cloudQueryRecordService.queryPageRecord(cqd));
    }

    /**
     * Deletes by id and replies with a fixed success text whatever the service did, unless it
     * threw.
     */
    @ApiOperation("删除记录")
    @RequestMapping(value="/deleteRecord",method={RequestMethod.DELETE}, produces = "application/json;charset=UTF-8")
    public RestResult<Object> deleteRecord(String id) throws Exception{
        cloudQueryRecordService.deleteRecord(id);
        return RestResult.success("操作成功！");
    }

    @ApiOperation("编辑记录")
    @RequestMapping(value="/updateRecord",method={RequestMethod.PUT}, produces = "application/json;charset=UTF-8")
    public RestResult<Object> updateRecord(CloudQueryRecord cloudQueryRecord) throws Exception{
        cloudQueryRecordService.updateRecord(cloudQueryRecord);
        return RestResult.success("操作成功！");
    }
}

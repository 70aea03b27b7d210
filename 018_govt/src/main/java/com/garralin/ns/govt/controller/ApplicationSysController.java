/*
 * Exposes REST endpoints under /application for saving, deleting and paging application records
 * and for listing help applications; each one delegates to IApplicationSysService. Every handler
 * catches any exception and returns an error response built from the exception message, so
 * failures reach the client as a response body and not through Spring's error handling. On success
 * a handler returns an empty BaseResponse or a BaseDataResponse that holds the data.
 */
package com.garralin.ns.govt.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.govt.entity.ApplicationSys;
import com.garralin.ns.govt.service.IApplicationSysService;
import com.garralin.ns.sys.dto.BaseDataResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 应用管理
 */
@Api(tags = "应用管理")
@RestController
@RequestMapping("/application")
public class ApplicationSysController {
    @Autowired
    private IApplicationSysService applicationSysService;

    /**
     * 保存与修改
     *
     * @param applicationSys 应用实体类
     */
    @ApiOperation("1-保存与修改")
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public BaseResponse saveOrUpApplication(ApplicationSys applicationSys) {
        // applicationSys has no @RequestBody, so Spring fills its fields from request parameters
        // (query or form), not from a JSON body.
        BaseResponse responseDataBase = new BaseResponse();
        try {
            // 保存
            applicationSysService.saveOrUp(applicationSys);
        } catch (Exception e) {
            // Only the exception message reaches the client; the stack trace is not included.
            return BaseResponse.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * 删除
     *
     * @param id 应用实体类id
     */
    @ApiOperation("2-删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteApplication(String id) {
        // id is bound from the request parameter named id; when the parameter is missing, null is
        // passed to the service unchanged.
        BaseResponse responseDataBase = new BaseResponse();
        try {
            // 删除
            applicationSysService.deleteApplication(id);
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseDataBase;
    }


    /**
     * 查询
     *
     * @param params 查询参数
     * @param page   查询页
     * @param size   页数量
     */
    @ApiOperation("3-查询")
    @RequestMapping(value = "/query", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public BaseResponse queryApplication(@RequestParam(value = "params", defaultValue = "", required = false) String params,
                                         @RequestParam(value = "page", defaultValue = "0", required = false) Integer page,
                                         @RequestParam(value = "size", defaultValue = "10000", required = false) Integer size) {
        // When parameters are omitted, page is 0 and size is 10000, so a bare request returns up
        // to 10000 records in one page; params falls back to an empty string and is never null.
        BaseDataResponse responseDataBase = new BaseDataResponse();
        try {
            // 查询
            IPage<ApplicationSys> applicationSysIPage = applicationSysService.queryApplication(params, page, size);
            responseDataBase.setData(applicationSysIPage);
        } catch (Exception e) {
            // The error path returns the result of DataResponse.error, not a BaseDataResponse.
            return DataResponse.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * 查询我的帮助
     *
     * @return
     */
    @ApiOperation("4-查询（我的帮助）")
    @RequestMapping(value = "/help/list", method = {RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public BaseResponse queryApplication() {
        // This queryApplication overload serves /help/list and takes no input, so any filtering of
        // help applications happens inside listHelpApplication.
        BaseDataResponse responseDataBase = new BaseDataResponse();
        try {
            // 查询
            responseDataBase.setData(applicationSysService.listHelpApplication());
        } catch (Exception e) {
            return DataResponse.error(e.getMessage());
        }
        return responseDataBase;
    }
}

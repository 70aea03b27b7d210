/*
 * Binds an ApplicationSys from the POST body of /homeData/queryUserData and passes it to
 * IApplicationSysService.saveOrUp. The handler returns a fresh BaseResponse with no data on
 * success, or BaseResponse.error with the exception message on any failure.
 */
package com.garralin.ns.govt.controller;

import com.garralin.ns.govt.entity.ApplicationSys;
import com.garralin.ns.govt.service.IApplicationSysService;
import com.garralin.ns.sys.dto.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "首页数据")
@RestController
@RequestMapping("/homeData")
public class HomeDataController {
    @Autowired
    private IApplicationSysService applicationSysService;

    @ApiOperation("1-查询用户信息")
    @RequestMapping(value = "/queryUserData", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse saveOrUpApplication(ApplicationSys applicationSys) {
        // Nothing from saveOrUp is read back, so the client only learns whether the call threw.
        BaseResponse responseDataBase = new BaseResponse();
        try {
            applicationSysService.saveOrUp(applicationSys);
            return responseDataBase;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }
}

/*
 * Reads and saves a role's function permissions under /functionRole through
 * IFunctionRoleSysService, turning any exception into an error response that carries its message.
 * Both endpoints accept GET as well as POST.
 */
package com.garralin.ns.govt.controller;

import com.garralin.ns.govt.entity.FunctionRole;
import com.garralin.ns.govt.service.IFunctionRoleSysService;
import com.garralin.ns.sys.dto.BaseDataResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能权限
 */
@Api(tags = "功能权限")
@RestController
@RequestMapping("/functionRole")
public class FunctionRoleSysController {
    @Autowired
    private IFunctionRoleSysService functionRoleSysService;
    @Autowired
    private ITokenService tokenService;

    @ApiOperation("1-查询")
    @RequestMapping(value = "/query", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public BaseResponse query(String roleId) {
        BaseDataResponse responseDataBase = new BaseDataResponse();
        try {
            // queryList returns a single FunctionRole for the given roleId, and that object
            // becomes the response data.
            FunctionRole functionRole = functionRoleSysService.queryList(roleId);
            responseDataBase.setData(functionRole);
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("3-保存与修改")
    @RequestMapping(value = "/saveOrup", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public BaseResponse saveOrup(FunctionRole functionRole) {
        // On success an empty DataResponse is returned without setting showData.
        DataResponse responseDataBase = new DataResponse();
        try {
            // functionRole has no @RequestBody, so its fields are bound from request parameters,
            // which allows the GET mapping to work as well.
            functionRoleSysService.saveOrUp(functionRole);
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseDataBase;
    }

}

/*
 * Exposes function-favourite endpoints under /functionCollect to save a favourite, delete one and
 * list a user's favourite functions, each delegating to IFunctionCollectSysService. Every handler
 * turns any exception into an error response that carries its message. Save and delete answer with
 * a DataResponse whose showData flag is set, while query returns a FunctionSys list inside a
 * BaseDataResponse.
 */
package com.garralin.ns.govt.controller;

import com.garralin.ns.govt.entity.FunctionCollectSys;
import com.garralin.ns.govt.entity.FunctionSys;
import com.garralin.ns.govt.service.IFunctionCollectSysService;
import com.garralin.ns.sys.dto.BaseDataResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能
 */
@Api(tags = "功能管理")
@RestController
@RequestMapping("/functionCollect")
public class FunctionCollectSysController {
    @Autowired
    private IFunctionCollectSysService functionCollectSysService;

    /**
     * 保存与修改
     *
     * @param collectSys 功能收藏实体类
     */
    @ApiOperation("1-保存与修改")
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public BaseResponse saveOrUpApplication(FunctionCollectSys collectSys) {
        // collectSys has no @RequestBody, so its fields are bound from request parameters.
        DataResponse responseDataBase = new DataResponse();
        try {
            // 保存
            functionCollectSysService.saveCollect(collectSys);
            // The flag is set only after saveCollect returns normally, so it marks a successful
            // save.
            responseDataBase.setShowData(true);
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseDataBase;
    }


    /**
     * 删除
     *
     * @param collectSys 功能收藏实体类
     */
    @ApiOperation("2-删除")
    @RequestMapping(value = "/deleteCollect", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteCollect(FunctionCollectSys collectSys) {
        // Delete receives the whole bound entity rather than an id, so the service gets whatever
        // fields the request supplied.
        DataResponse responseDataBase = new DataResponse();
        try {
            // 删除
            functionCollectSysService.deleteCollect(collectSys);
            responseDataBase.setShowData(true);
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseDataBase;
    }


    /**
     * 查询
     */
    @ApiOperation("3-查询")
    @RequestMapping(value = "/query", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public BaseResponse saveOrUpApplication(String userId) {
        // This third method is a saveOrUpApplication overload, told apart by its String parameter
        // and mapped to /query.
        BaseDataResponse responseDataBase = new BaseDataResponse();
        try {
            // 查询
            List<FunctionSys> list = functionCollectSysService.queryList(userId);
            responseDataBase.setData(list);
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        return responseDataBase;
    }

}

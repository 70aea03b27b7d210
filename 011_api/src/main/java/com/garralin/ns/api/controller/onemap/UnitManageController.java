/*
 * Lists, adds and deletes units through UnitManageService over three JSON endpoints. A successful
 * call returns a BaseObjectResponse that carries the full unit list for listAll and no data for
 * add and delete. Any exception is turned into a failure response by
 * EasyUIResponse.buildFailuaResponse, and add and delete also log it at info level together with
 * its stack trace.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.sharedservice.BizUnit;
import com.garralin.ns.onemap.service.sharedservice.UnitManageService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 单元管理 前端控制器
 * </p>
 *
 */

@Api(tags = "单元管理")
@Controller
@RequestMapping("/unitManage")
public class UnitManageController extends BaseController {

    @Autowired
    UnitManageService unitManageService;

    @ApiOperation("查询列表")
    @RequestMapping(value = "/listAll.json", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listAll(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns every unit with no paging or filter, set as data rather than as rows.
            List<BizUnit> results = unitManageService.queryAll();
            response.setData(results);
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("新增一条")
    @RequestMapping(value = "/addOne.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse addOne(HttpServletRequest request, @ModelAttribute BizUnit unitManage) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The unit is bound from request parameters through ModelAttribute and passed to the
            // service as is; the response carries no data, so the caller sees only success or
            // failure.
            unitManageService.addOne(unitManage);
            return response;
        } catch (Exception ex) {
            logger.info(ex.getMessage(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("删除")
    @RequestMapping(value = "/deleteById.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse deleteById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // id is a plain request parameter; whatever the service does with an unknown or null
            // id shows up here only as the presence or absence of an exception.
            unitManageService.deleteOne(id);
            return response;
        } catch (Exception ex) {
            logger.info(ex.getMessage(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

}

/*
 * Links map services to classification groups through Service2ClassifyService, with
 * BizMapSvrService used only to turn ids of repeated services into names for a message. The
 * endpoints list links by classification id or all at once, add one link or a JSON batch, and
 * delete a link by its own id or by its service and classification pair. Each returns a
 * BaseObjectResponse carrying data or nothing on success, and any exception becomes a response
 * from buildFailuaResponse.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSONArray;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.onemap.domain.Service2Classify;
import com.garralin.ns.onemap.domain.sharedservice.BizMapService;
import com.garralin.ns.onemap.service.servicecatalog.Service2ClassifyService;
import com.garralin.ns.onemap.service.sharedservice.BizMapSvrService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 服务与分组
 */
@Api(tags = "服务资源管理")
@Controller
@RequestMapping("/service2Classify")
public class Service2ClassifyController extends BaseController {
    /**
     * Holds the link records; every endpoint here calls it.
     */
    @Autowired
    Service2ClassifyService service2ClassifyService;
    /**
     * Used only by saveServive to look up the names of repeated services.
     */
    @Autowired
    BizMapSvrService bizMapSvrService;

    /**
     * clsId is required; the data is the list of links the service finds for it.
     */
    @ApiOperation("查询")
    @RequestMapping(value = "/listByClsId.json", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listByClsId(HttpServletRequest request,
                                    @RequestParam(value = "clsId", required = true) String clsId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<Service2Classify> results = service2ClassifyService.queryListByClsId(clsId);
            response.setData(results);
            return response;
        } catch (Exception ex) {
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("保存")
    @RequestMapping(value = "/saveOne.action", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveOne(HttpServletRequest request,
                                   String svrId, String clsId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            service2ClassifyService.addOneServ(svrId, clsId);
            return response;
        } catch (Exception ex) {
            // The stack trace goes to standard error before the failure response is built.
            ex.printStackTrace();
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * POST only; dataJson must be a JSON array that fastjson can map onto Service2Classify
     * objects, otherwise parsing throws and a failure response is returned.
     */
    @ApiOperation("保存服务")
    @RequestMapping(value = "/saveService.do", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveServive(HttpServletRequest request,
                                    @RequestParam("dataJson") String dataJson) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<Service2Classify> service2Classify = JSONArray.parseArray(dataJson, Service2Classify.class);
            // addServList returns the service ids it reports as repeated; the response treats them
            // as already present.
            List<String> repeatIdList = service2ClassifyService.addServList(service2Classify);
            String repeatMsg = "";
            if (!repeatIdList.isEmpty()) {
                for (String id : repeatIdList) {
                    // Each id is resolved through bizMapSvrService; a null from findOne makes
                    // getName throw, so the request reports failure after addServList has already
                    // run.
                    BizMapService repeatService = bizMapSvrService.findOne(id);
                    String repeatSvrName = repeatService.getName();
                    repeatMsg = repeatMsg + repeatSvrName + ",";
                }
                // For services named A and B the message reads "A,B,服务已存在!不予重复添加", trailing comma
                // included; with no repeats the message stays unset.
                response.setMessage(repeatMsg + "服务已存在!不予重复添加");
            }
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Removes one link by its own id.
     */
    @ApiOperation("删除")
    @RequestMapping(value = "/deleteOne.do", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteOne(HttpServletRequest request,
                                  @RequestParam("id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            service2ClassifyService.delete(id);
            return response;
        } catch (Exception ex) {
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Both svrId and clsId are required; the link is found by that pair instead of by its own id.
     */
    @ApiOperation("删除")
    @RequestMapping(value = "/deleteBySvrClsId.do", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteBySvrClsId(HttpServletRequest request,
                                  @RequestParam("svrId") String svrId, @RequestParam("clsId") String clsId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            service2ClassifyService.deleteBySvrClsId(svrId, clsId);
            return response;
        } catch (Exception ex) {
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Returns every link with no filter or paging.
     */
    @ApiOperation("查询所有列表")
    @RequestMapping(value = "/listAll.json", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listAll(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<Service2Classify> results = service2ClassifyService.findAll();
            response.setData(results);
            return response;
        } catch (Exception ex) {
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }
}

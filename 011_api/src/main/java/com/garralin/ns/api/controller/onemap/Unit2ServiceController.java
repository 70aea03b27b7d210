/*
 * Manages links between units and map services through three JSON endpoints backed by
 * Unit2SvrService. One lists the services linked to a unit, one deletes a single unit-service link
 * identified by both ids, and one adds links in bulk from a JSON array. Each endpoint returns its
 * response on success or, on any exception, the failure response that buildFailuaResponse builds
 * from that exception.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSONArray;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.sharedservice.BizMapService;
import com.garralin.ns.onemap.domain.sharedservice.Unit2Service;
import com.garralin.ns.onemap.service.sharedservice.Unit2SvrService;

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
 * <p>
 * 服务与单元关联 前端控制器
 * </p>
 *
 */
@Api("服务与单元关联")
@Controller
@RequestMapping("/unit2service")
public class Unit2ServiceController extends BaseController {

    @Autowired
    Unit2SvrService unit2SvrService;

    @ApiOperation("按单元查询服务列表")
    @RequestMapping(value = "/listServiceByUnitId.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public EasyUIResponse listServiceByUnitId(HttpServletRequest request, String unitId) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // unitId arrives as a plain request parameter and is passed on without checks; only
            // rows are filled here, and no total is set.
            List<BizMapService> svrLists = unit2SvrService.queryListByUnitId(unitId);
            response.setRows(svrLists);
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("删除")
    @RequestMapping(value = "/deleteByTwoId.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse deleteByTwoId(HttpServletRequest request, String unitId, String svrId) {
        BaseResponse response = new BaseResponse();
        try {
            // The link is identified by the pair of unit id and service id, so both parameters go
            // to the service together, and the response carries no data.
            unit2SvrService.deleteById(unitId, svrId);
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("添加服务")
    @RequestMapping(value = "/saveService.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveServive(HttpServletRequest request,
                                    @RequestParam("dataJson") String dataJson) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // fastjson maps each array element onto a Unit2Service; malformed JSON throws here,
            // before the service is called, and the parsed batch is then handed over in one call.
            List<Unit2Service> unit2Svr = JSONArray.parseArray(dataJson, Unit2Service.class);
            unit2SvrService.addServList(unit2Svr);
            return response;
        } catch (Exception ex) {
            // Besides returning the failure response, this prints the stack trace to standard
            // error.
            ex.printStackTrace();
            return BaseObjectResponse.buildFailuaResponse(ex);
        }

    }

}

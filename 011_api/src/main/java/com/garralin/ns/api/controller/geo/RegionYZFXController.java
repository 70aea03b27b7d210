/*
 * Answers region-version and child-region queries under /regionYZFX over GET or POST by forwarding
 * the request parameters unchanged to RegionAnalysisEngineServiceImpl. Each handler puts the
 * returned list into the data of a BaseObjectResponse. On any exception it instead sets status
 * FAILURE with the exception's message.
 */
package com.garralin.ns.api.controller.geo;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.geo.domain.RegionVersion;
import com.garralin.ns.sys.service.impl.RegionAnalysisEngineServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "后台服务分析引擎的接口")
@Controller
@RequestMapping(value = "/regionYZFX")
public class RegionYZFXController extends BaseController {
    /**
     * This is the only dependency, and every endpoint forwards its parameters to it as received.
     */
    @Autowired
    private RegionAnalysisEngineServiceImpl regionAnalysisEngineService;
    /**
     * 查询行政区数据版本
     */
    @ApiOperation(value = "查询行政区数据版本")
    @RequestMapping(value = "/getRegionVersions.json", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public @ResponseBody
    BaseObjectResponse getRegionVersions() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Any exception from the service ends as status FAILURE with its message rather than
            // as an HTTP error.
            List<RegionVersion> results = regionAnalysisEngineService.getRegionVersions();
            response.setData(results);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }
    @ApiOperation(value = "查询子行政区")
    @RequestMapping(value = "/getChildren.json", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public @ResponseBody
    BaseObjectResponse getChildren(String groupId,String pCode) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Neither groupId nor pCode is required or checked, so either may arrive as null and
            // the service decides how to treat that.
            List<Region> results = regionAnalysisEngineService.getChildren(groupId,pCode);
            response.setData(results);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }
    @ApiOperation(value = "查询所有子行政区")
    @RequestMapping(value = "/getAllChildren.json", method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public @ResponseBody
    BaseObjectResponse getAllChildren(String groupId,String pCode) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Takes the same parameters as getChildren.json, and the two endpoints differ only in
            // which service method answers.
            List<Region> results = regionAnalysisEngineService.getAllChildren(groupId,pCode);
            response.setData(results);
        } catch (Exception ex) {
            response.setStatus("FAILURE");
            response.setMessage(ex.getMessage());
        }
        return response;
    }




}

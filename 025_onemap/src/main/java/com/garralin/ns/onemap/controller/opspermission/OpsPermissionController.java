/*
 * Tests whether an administrative region intersects a WKT geometry sent by the client. The region
 * is given either directly as xzqWkt or as a region code plus district version id, and the service
 * works out which input to use. The response object goes into the service call, so the service can
 * write to it before the controller puts the boolean result into its data.
 */
package com.garralin.ns.onemap.controller.opspermission;

import com.garralin.ns.onemap.opspermission.OpsPermissionService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 行政区选择接口(数据格式支持:xml\json)
 */
@Api(tags = "行政区选择接口(数据格式支持:xml\\json)")
@RestController
@RequestMapping("/opspermission")
public class OpsPermissionController {

    /**
     * Does the geometry check; it is the only collaborator of this controller.
     */
    @Autowired
    private OpsPermissionService regionService;

    @ApiOperation(value = "判断当前的行政区范围是否与传入的wkt范围相交:" +
            "[xzqWkt（当前行政区的wkt数据）]或[xzqCode（当前行政区的行政区划代码）、districtId（当前行政区的版本id）]满足其中之一个条件即可，" +
            "paramWkt（需要判断的wkt数据）")
    @PostMapping(value = "/judgeXqzIsContainWkt")
    public BaseResponse judgeXqzIsContainWkt(HttpServletRequest request,
                                         @RequestParam(value = "xzqWkt",required = false) String xzqWkt,
                                         @RequestParam(name = "paramWkt") String paramWkt,
                                         @RequestParam(required = false) Long districtId ,
                                         @RequestParam(value = "xzqCode",required = false) String xzqCode) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Passing the response lets the service add details, such as a message, before the
            // result is stored.
            boolean isContainWkt = regionService.judgeXqzIsContainWkt(xzqWkt, paramWkt, districtId,xzqCode , response);
            response.setData(isContainWkt);
        } catch (Exception ex) {
            // A thrown exception discards anything already written to the response and returns a
            // newly built failure response instead.
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
        return response;
    }





}

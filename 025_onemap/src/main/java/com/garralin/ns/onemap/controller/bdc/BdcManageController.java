/*
 * Serves real-estate lookups under /bdc and allows cross-origin requests. Each endpoint reads a
 * BdcQueryDTO JSON body and calls one query method on the TbBdcConfigService held by
 * BaseController. It then wraps the result, unchanged, in a DataResponse success envelope. The
 * class adds no fields of its own.
 */
package com.garralin.ns.onemap.controller.bdc;

import com.garralin.ns.onemap.bdc.dto.BdcQueryDTO;
import com.garralin.ns.onemap.bdc.entity.TbBdcConfig;
import com.garralin.ns.onemap.bdc.service.TbBdcConfigService;
import com.garralin.ns.sys.controller.BaseController;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @className BdcManageController
 */
@Api(tags = "不动产配置相关接口")
@RestController
@CrossOrigin
@RequestMapping("/bdc")
public class BdcManageController extends BaseController<TbBdcConfig, TbBdcConfigService> {
    public BdcManageController(TbBdcConfigService tbBdcConfigService) {
        // Hands the injected service and a blank TbBdcConfig to BaseController; the endpoints
        // below reach that service through the inherited service field.
        super(tbBdcConfigService, new TbBdcConfig());
    }

    @ApiOperation("1-查询宗地信息")
    @RequestMapping(value = "/query/zdxx",method = RequestMethod.POST)
    public DataResponse<List> queryZd(@RequestBody BdcQueryDTO bdcQueryDTO) {
        // No status or emptiness check is made here, so an exception from the service propagates
        // out of the endpoint rather than becoming a failure response.
        return DataResponse.success(service.queryZD(bdcQueryDTO));
    }

    @ApiOperation("2-查询自然幢信息")
    @RequestMapping(value = "/query/zrz",method = RequestMethod.POST)
    public DataResponse<List> queryZrz(@RequestBody BdcQueryDTO bdcQueryDTO) {
        return DataResponse.success(service.queryZ(bdcQueryDTO));
    }

    @ApiOperation("3-查询不动产单元")
    @RequestMapping(value = "/query/bdcdy",method = RequestMethod.POST)
    public DataResponse<Map> queryBdcdy(@RequestBody BdcQueryDTO bdcQueryDTO) {
        // Unlike the parcel and building queries, the unit lookup yields a Map rather than a List.
        return DataResponse.success(service.queryBdcdy(bdcQueryDTO));
    }

    @ApiOperation("4-查询户信息")
    @RequestMapping(value = "/query/hxx",method = RequestMethod.POST)
    public DataResponse<Map> queryHxx(@RequestBody BdcQueryDTO bdcQueryDTO) {
        return DataResponse.success(service.queryH(bdcQueryDTO));
    }

    @ApiOperation("5-查询登记信息（不动产单元）")
    @RequestMapping(value = "/query/djxx",method = RequestMethod.POST)
    public DataResponse<List> queryDjxx(@RequestBody BdcQueryDTO bdcQueryDTO) {
        // This registration query and the one below take the same DTO and differ only in the
        // service method: queryDj for the real-estate unit, queryZddj for the parcel.
        return DataResponse.success(service.queryDj(bdcQueryDTO));
    }

    @ApiOperation("6-查询登记信息（宗地）")
    @RequestMapping(value = "/query/zddjxx",method = RequestMethod.POST)
    public DataResponse<List> queryZdDjxx(@RequestBody BdcQueryDTO bdcQueryDTO) {
        return DataResponse.success(service.queryZddj(bdcQueryDTO));
    }

    @ApiOperation("7-查询空间点位）")
    @RequestMapping(value = "/query/geo",method = RequestMethod.POST)
    public DataResponse<List> queryGeo(@RequestBody BdcQueryDTO bdcQueryDTO) {
        // Point locations come from queryCenterPoint and are returned as a List.
        return DataResponse.success(service.queryCenterPoint(bdcQueryDTO));
    }
}

/*
 * Looks up map sheets by sheet number through GeoJfbService. The single endpoint returns the
 * matching GeoJfb rows, and the total is taken from the size of that list.
 */
package com.garralin.ns.zyfx.controller;

import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.zyfx.domain.GeoJfb;
import com.garralin.ns.zyfx.service.GeoJfbService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Groups the endpoint under the map sheet tag in the Swagger docs.
 */
@Api(tags = "图幅接口")
@RestController
@RequestMapping("jfb")
public class JfbController {
    private static final Logger log = LoggerFactory.getLogger(JfbController.class);
    @Resource
    GeoJfbService geoJfbService;

    /**
     * mapno is bound as a String even though the Swagger parameter is declared as Integer. limit
     * defaults to 20 and is handed to the service unchanged, which applies it in the query.
     */
    @ApiOperation("根据图幅号查询图幅")
    @ApiImplicitParams(
            @ApiImplicitParam(name = "mapno", value = "图幅号", required = true,dataTypeClass = Integer.class)
    )
    @GetMapping(value = "listByName",produces = "application/json;charset=UTF-8")
    public RowsResponse listTree(HttpServletRequest request,
                                 @RequestParam("mapno") String mapno,
                                 @RequestParam(value = "limit", required = false,defaultValue = "20") Integer limit) {
        RowsResponse<GeoJfb> response = new RowsResponse();
        try {
            List<GeoJfb> jfbs = geoJfbService.queryGeoJfbByName(mapno, limit);
            response.setRows(jfbs);
            // The total is the number of rows actually returned, not a separate count. Example: 35
            // matching sheets capped at a limit of 20 would report a total of 20.
            response.setTotal((long) jfbs.size());
        } catch (Exception e) {
            // On failure the response carries the message and no rows, and the exception is logged
            // with its stack trace.
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }
}

/*
 * Exposes the workbench endpoint under /gzt, which currently serves only a weather lookup. The
 * handler passes the city code to GztService and wraps the result under data, turning any
 * exception into an error response.
 */
package com.garralin.ns.api.controller.gzt;

import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.govt.service.GztService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工作台接口
 */
@Api(tags = "工作台")
@RestController
@RequestMapping("/gzt")
public class GztController {

    @Autowired
    private GztService gztService;

    /**
     * 天气查询
     *
     * @param cityCode 城市Code
     */
    @ApiOperation(value = "天气查询")
    @RequestMapping(value = "/weatherQuery", method = RequestMethod.GET, produces = "application/json")
    public ResponseDataBase WeatherQuery(String cityCode) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", gztService.queryWeather(cityCode));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}

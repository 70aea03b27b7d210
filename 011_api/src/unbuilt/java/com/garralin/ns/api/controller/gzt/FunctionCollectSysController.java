/*
 * Exposes REST endpoints under /functionCollect for a user's saved (collected) functions: adding
 * one, removing one and listing them. The endpoints accept cross-origin calls from any origin.
 * Each handler delegates to IFunctionCollectSysService, returns list results under data, and turns
 * any exception into ResponseDataBase.error with the exception's message.
 */
package com.garralin.ns.api.controller.gzt;

import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.gzt.entity.FunctionCollectSys;
import com.garralin.ns.gzt.entity.FunctionSys;
import com.garralin.ns.gzt.service.IFunctionCollectSysService;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能收藏管理
 */
@Api(tags = "功能管理")
@CrossOrigin(origins = "*", maxAge = 3600)
@RestController
@RequestMapping("/functionCollect")
public class FunctionCollectSysController {

    @Autowired
    private IFunctionCollectSysService functionCollectSysService;
    @Autowired
    private TokenServiceImpl tokenService;

    @ApiOperation(value = "保存与修改")
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUpApplication(FunctionCollectSys collectSys) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            functionCollectSysService.saveCollect(collectSys);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "删除")
    @RequestMapping(value = "/deleteCollect", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteCollect(FunctionCollectSys collectSys) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            functionCollectSysService.deleteCollect(collectSys);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
    @ApiOperation(value = "查询")
    @RequestMapping(value = "/query", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUpApplication(String userId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<FunctionSys> list = functionCollectSysService.queryList(userId);
            responseDataBase.put("data", list);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}

/*
 * Exposes REST endpoints under /application for saving, deleting and paging application records,
 * and they accept cross-origin calls from any origin. Each handler forwards its request parameters
 * to IApplicationSysService. Results go under the data key of a ResponseDataBase, and any
 * exception becomes ResponseDataBase.error with the exception's message.
 */
package com.garralin.ns.api.controller.gzt;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.gzt.entity.ApplicationSys;
import com.garralin.ns.gzt.service.IApplicationSysService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 应用管理
 */
@Api(tags = "应用管理")
@CrossOrigin(origins = "*", maxAge = 3600)
@RestController
@RequestMapping("/application")
public class ApplicationSysController {

    @Autowired
    private IApplicationSysService applicationSysService;

    @ApiOperation(value = "保存与修改")
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUpApplication(ApplicationSys applicationSys) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            applicationSysService.saveOrUp(applicationSys);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteApplication(String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            applicationSysService.deleteApplication(id);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "查询")
    @RequestMapping(value = "/query", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryApplication(String params, Integer page, Integer size) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            IPage<ApplicationSys> applicationSysIPage = applicationSysService.queryApplication(params, page, size);
            responseDataBase.put("data", applicationSysIPage);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

}

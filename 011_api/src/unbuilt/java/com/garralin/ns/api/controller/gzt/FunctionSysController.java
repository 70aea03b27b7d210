/*
 * Exposes REST endpoints under /function for managing function entries, and they accept
 * cross-origin calls from any origin. Handlers save, delete, page, build a tree, reorder, and
 * combine the tree with one role's permissions. Calls go through IFunctionSysService,
 * IFunctionRoleSysService, and TokenServiceImpl, which resolves the calling user from a token.
 * Each handler wraps its result in a ResponseDataBase and turns any exception into
 * ResponseDataBase.error with the exception's message.
 */
package com.garralin.ns.api.controller.gzt;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.gzt.entity.FunctionRole;
import com.garralin.ns.gzt.entity.FunctionSys;
import com.garralin.ns.gzt.service.IFunctionRoleSysService;
import com.garralin.ns.gzt.service.IFunctionSysService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能管理
 */
@Api(tags = "功能管理")
@CrossOrigin(origins = "*", maxAge = 3600)
@RestController
@RequestMapping("/function")
public class FunctionSysController {

    @Autowired
    private IFunctionSysService functionSysService;
    @Autowired
    private IFunctionRoleSysService functionRoleSysService;
    @Autowired
    private TokenServiceImpl tokenService;

    @ApiOperation(value = "保存与修改")
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUpApplication(FunctionSys functionSys) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            functionSysService.saveOrUp(functionSys);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteApplication(FunctionSys functionSys) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            functionSysService.deleteFunctionSys(functionSys.getId(), functionSys.getSort(), functionSys.getPid());
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "查询")
    @RequestMapping(value = "/query", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryApplication(String params, Integer page, Integer size, String uid, String token) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            SysUser user = tokenService.getUserByToken(token);
            IPage<FunctionSys> functionSysIPage = functionSysService.queryFunctionSys(params, page, size, uid, user.getId());
            responseDataBase.put("data", functionSysIPage);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "查询树")
    @RequestMapping(value = "/queryTree", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTree(String params, Integer page, Integer size) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            IPage<FunctionSys> functionSysIPage = functionSysService.queryTree(params, page, size);
            responseDataBase.put("data", functionSysIPage);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "排序")
    @RequestMapping(value = "/upSort", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase upSort(String id, String pid, Integer sort, String appId, Integer flag) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            functionSysService.upSort(appId, id, pid, sort, flag);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "查询权限树")
    @RequestMapping(value = "/queryRoleTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRoleTree(String roleId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            //功能树
            IPage<FunctionSys> functionSysIPage = functionSysService.queryTree("", 1, 1000);
            //权限树
            FunctionRole functionRoles = functionRoleSysService.queryList(roleId);
            responseDataBase.put("page", functionSysIPage);
            responseDataBase.put("data", functionRoles);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}

/*
 * Exposes HTTP endpoints under /function that save or update, delete, page through, tree-list and
 * reorder function entries, and that build a permission tree for a role. Each handler binds
 * request parameters and delegates to IFunctionSysService, and also to IFunctionRoleSysService or
 * the token service where it needs them. The outcome is wrapped in a BaseResponse subtype. Every
 * handler catches any exception and returns BaseResponse.error with the exception message, so
 * failures arrive as a normal response body rather than an HTTP error status. The handlers share
 * no state beyond the injected services.
 */
package com.garralin.ns.govt.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.govt.entity.FunctionRole;
import com.garralin.ns.govt.entity.FunctionSys;
import com.garralin.ns.govt.service.IFunctionRoleSysService;
import com.garralin.ns.govt.service.IFunctionSysService;
import com.garralin.ns.sys.dto.BaseDataResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "功能管理")
@RestController
@RequestMapping("/function")
public class FunctionSysController {
    @Autowired
    private IFunctionSysService functionSysService;

    @Autowired
    private IFunctionRoleSysService functionRoleSysService;

    @Autowired
    private TokenServiceImpl tokenService;

    @ApiOperation("1-保存与修改")
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse saveOrUpApplication(FunctionSys functionSys) {
        // On success the response carries no data; the DataResponse goes back as created and only
        // signals that saveOrUp threw nothing.
        DataResponse responseDataBase = new DataResponse();
        try {
            functionSysService.saveOrUp(functionSys);
            return responseDataBase;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("2-删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse deleteApplication(FunctionSys functionSys) {
        BaseDataResponse responseDataBase = new BaseDataResponse();
        try {
            // The service receives the entry's sort and pid as well as its id, so the request has
            // to carry all three fields for the service to get them.
            functionSysService.deleteFunctionSys(functionSys.getId(), functionSys.getSort(), functionSys.getPid());
            return responseDataBase;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("3-查询")
    @RequestMapping(value = "/query", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse queryApplication(String params, Integer page, Integer size, String uid, String token) {
        BaseDataResponse responseDataBase = new BaseDataResponse();
        try {
            // The user is resolved from a token sent as a request parameter, not a header. Its id
            // then goes to the service along with the raw uid and token. If the lookup throws, the
            // catch below turns it into an error response.
            SysUserDTO user = tokenService.querySysUserByToken(token, true);
            IPage<FunctionSys> functionSysIPage = functionSysService.queryFunctionSys(params, page, size, uid, user.getId(), token);
            responseDataBase.setData(functionSysIPage);
            return responseDataBase;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("4-查询树")
    @RequestMapping(value = "/queryTree", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse queryTree(String params, Integer page, Integer size) {
        BaseDataResponse responseDataBase = new BaseDataResponse();
        try {
            // Unlike the plain query, no token is resolved here, so the tree is fetched from
            // params, page and size alone.
            IPage<FunctionSys> functionSysIPage = functionSysService.queryTree(params, page, size);
            responseDataBase.setData(functionSysIPage);
            return responseDataBase;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("5-排序")
    @RequestMapping(value = "/upSort", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse upSort(String id, String pid, Integer sort, String appId, Integer flag) {
        DataResponse responseDataBase = new DataResponse();
        try {
            // The service takes appId first, then id, pid, sort and flag, which differs from this
            // method's parameter order; keep the mapping straight if either signature changes.
            functionSysService.upSort(appId, id, pid, sort, flag);
            return responseDataBase;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }


    @ApiOperation("6-查询权限树")
    @RequestMapping(value = "/queryRoleTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public BaseResponse queryRoleTree(String roleId) {
        BaseDataResponse responseDataBase = new BaseDataResponse();
        try {
            // Loads the tree with empty params as page 1 of size 1000, then loads the role's
            // FunctionRole. The client gets both in one map, under the keys "page" and "data", so
            // it can match the tree against the role's record.
            IPage<FunctionSys> functionSysIPage = functionSysService.queryTree("", 1, 1000);
            FunctionRole functionRoles = functionRoleSysService.queryList(roleId);
            Map<String, Object> data = new HashMap<>();
            data.put("page", functionSysIPage);
            data.put("data", functionRoles);
            responseDataBase.setData(data);
            return responseDataBase;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }
}

/*
 * Exposes REST endpoints under /functionRole for reading and saving function permissions tied to
 * roles, and they accept cross-origin calls from any origin. Each handler delegates to
 * IFunctionRoleSysService and puts any result under the data key of a ResponseDataBase. Any
 * exception is converted into ResponseDataBase.error carrying the exception's message, so callers
 * never receive a raw failure.
 */
package com.garralin.ns.api.controller.gzt;

import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.govt.entity.FunctionRole;
import com.garralin.ns.govt.service.IFunctionRoleSysService;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.AuthorizeServiceDTO;
import com.garralin.ns.sys.service.ExternalApiService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能权限
 */
@Api(tags = "功能权限")
@CrossOrigin(origins = "*", maxAge = 3600)
@RestController
@RequestMapping("/functionRole")
public class FunctionRoleSysController {

    @Autowired
    private IFunctionRoleSysService functionRoleSysService;


    @Resource
    private ExternalApiService externalApiService;



    @ApiOperation(value = "查询")
    @RequestMapping(value = "/query", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase query(String roleId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            FunctionRole functionRole = functionRoleSysService.queryList(roleId);
            responseDataBase.put("data", functionRole);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "根据用户id进行查询")
    @RequestMapping(value = "/queryByUserId", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryByUserId(AuthorizeServiceDTO authorize) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            SysUser user = externalApiService.queryUserInfo(authorize);
            Set<SimpleRole> roles = user.getRoles();
            // Duplicate role ids cannot occur because the roles come from a Set, although the ids
            // themselves are gathered into a List.
            List<String> rids = roles.stream().map(m -> m.getId()).collect(Collectors.toList());
            responseDataBase.put("data", functionRoleSysService.queryByRoles(rids));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "保存与修改")
    @RequestMapping(value = "/saveOrup", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrup(FunctionRole functionRole) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            functionRoleSysService.saveOrUp(functionRole);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}

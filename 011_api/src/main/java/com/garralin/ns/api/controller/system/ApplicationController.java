/*
 * Exposes admin endpoints under /uis for paging, saving and deleting application and role records,
 * and for linking users to roles and roles to menus, each handing its work to
 * ApplicationServiceImpl. Each handler catches any exception raised inside it and returns a
 * failure response built from it rather than throwing. The paging handlers report through
 * EasyUIResponse (total plus rows), the others through BaseResponse or BaseObjectResponse. The
 * class-level ValidPermission and per-method OpLog annotations carry the menu key and log names
 * for whatever processes them. The controller holds no state beyond its injected services.
 */
package com.garralin.ns.api.controller.system;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.annotation.ValidPermission;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.sys.domain.system.SysApplication;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.service.impl.ApplicationServiceImpl;
import com.garralin.ns.sys.service.impl.UISRestAPIServiceImpl;
import com.github.xiaoymin.knife4j.annotations.ApiSort;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 应用管理控制层
 */
@Api(tags = "应用管理")
@ApiSort(value = 15)
@RestController
@RequestMapping("/uis")
@ValidPermission(menu = "applicationManage", systemId = 2)
public class ApplicationController  {


    /**
     * Injected by Spring; every handler in this class routes its work through this service.
     */
    @Autowired
    ApplicationServiceImpl applicationService;

    @Autowired
    UISRestAPIServiceImpl uisRestAPIService;

    @ApiOperation(value = "查询用户")
    @RequestMapping(value = "/findUsers.json", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public EasyUIResponse findUsers(String filterParam, String sortParam, String page, String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The page arrives one-based and is passed on as a zero-based start, so page "1" with
            // rows "20" gives start 0 and limit 20. A missing or non-numeric page or rows throws
            // NumberFormatException, which the catch turns into a failure response.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            // Null or empty filter and sort strings are normalised to "" so the query call
            // receives a string for both.
            if (StringUtils.isEmpty(filterParam))
                filterParam = "";
            if (StringUtils.isEmpty(sortParam))
                sortParam = "";
            // The page holds SysApplication records; getTotalElements gives the total across all
            // matches while getContent carries only the rows of this page.
            Page<SysApplication> pager = applicationService.querySysUsersByFilter(filterParam, sortParam, start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            // The in-progress response is discarded and replaced by a failure built from the
            // exception.
            response = EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "新增用户")
    @RequestMapping(value = "/addUser.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "添加或更新用户", opType = OpLog.OpType.update)
    public BaseResponse addUsers(String user) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A blank or missing user string skips the save and still returns an empty success
            // response.
            if (StringUtils.isNotBlank(user)) {
                // fastjson maps the JSON fields onto SysApplication; malformed JSON throws here
                // and lands in the catch below.
                SysApplication sysApplication = JSON.parseObject(user, SysApplication.class);
                applicationService.AddUser(sysApplication);
            }
        } catch (Exception ex) {
            // Only a ConstraintViolationException that is the direct cause is mapped to the
            // duplicate-name message, and that response goes back as a failure one.
            // Any other cause, or one nested deeper, becomes a generic failure response.
            Throwable t1 = ex.getCause();
            if (t1 instanceof ConstraintViolationException) {
                return BaseResponse.buildFailuaResponse("用户名重复");
            } else {
                return BaseResponse.buildFailuaResponse(ex);
            }
        }
        return response;
    }

    @ApiOperation(value = "删除用户")
    @RequestMapping(value = "/deleteUser.json", method = {RequestMethod.POST , RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "删除用户", opType = OpLog.OpType.del)
    public BaseResponse deleteUser(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // ids is forwarded as received, leaving its format to the service; on success the
            // response carries no data.
            applicationService.deleteUser(ids);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "查询角色")
    @RequestMapping(value = "/findRoles.json", method = {RequestMethod.POST,RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    public EasyUIResponse findRoles(String filterParam, String sortParam, String page, String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Same paging conversion as findUsers: page "3" with rows "10" gives start 2 and limit
            // 10.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            if (StringUtils.isEmpty(filterParam))
                filterParam = "";
            if (StringUtils.isEmpty(sortParam))
                sortParam = "";
            Page<SysRole> pager = applicationService.queryRolesByFilter(filterParam, sortParam, start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            response = EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "新增角色")
    @RequestMapping(value = "/addRole.do", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "添加或修改角色", opType = OpLog.OpType.update)
    public BaseResponse addRole(String role) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isNotBlank(role)) {
                SysRole sysRole = JSON.parseObject(role, SysRole.class);
                // Creation time and level are set after parsing, overwriting whatever the JSON
                // supplied, so a role saved here gets the current time and level 1.
                sysRole.setCreateTime(new Date());
                sysRole.setLevel(1); //角色
                applicationService.AddRole(sysRole);
            }
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "删除角色")
    @RequestMapping(value = "/deleteRole.json", method = {RequestMethod.POST , RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "删除角色", opType = OpLog.OpType.del)
    public BaseResponse deleteRole(String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The list the service returns is sent back unchanged as the response data; on failure
            // no data is set.
            List<SysRole> result = applicationService.deleteRole(ids);
            response.setData(result);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Both parameters are required by RequestParam, so a request missing either is rejected by
     * Spring before this method runs and never reaches the catch below.
     */
    @ApiOperation(value = "用户授权")
    @RequestMapping(value = "/userRole.do", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "修改用户关联角色", opType = OpLog.OpType.update)
    public BaseResponse userRole(@RequestParam(value = "userId") String userId, @RequestParam(value = "roleIds") String roleIds) {
        BaseResponse response = new BaseResponse();
        try {
            applicationService.modifyUserRole(userId, roleIds);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * roleId and menus are both required and are forwarded as raw strings; any exception from the
     * service becomes a failure response with no data.
     */
    @ApiOperation(value = "修改角色所属菜单")
    @RequestMapping(value = "/roleMenus.do", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "修改角色所属菜单", opType = OpLog.OpType.update)
    public BaseResponse roleMenus(@RequestParam(value = "roleId") String roleId, @RequestParam(value = "menus") String menus) {
        BaseResponse response = new BaseResponse();
        try {
            applicationService.modifyRoleMenus(roleId, menus);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }
}
